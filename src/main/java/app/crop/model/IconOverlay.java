/*
 * Draws a movable overlay made of a square crop box and a rotated mode icon, and reports which
 * part a touch hits. The box is a square of side settings.size centered on center. The icon's
 * left-middle point is pinned to center and the icon is turned by rotation degrees. getIconMatrix
 * and getBoxMatrix feed both draw and hitTest, so what is drawn and what is hit use the same
 * geometry. updateGaps turns the current size, rotation and mode into bounds on center that
 * moveClamped enforces, keeping the whole overlay inside settings.width by settings.height.
 */
package app.crop.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import app.crop.ResourceIds;

public class IconOverlay {
        public final Bitmap boxBitmap;

        public final Bitmap cutBitmap;
        public final Bitmap eraseBitmap;
        public final Paint circlePaint;

        /**
         * When false, draw paints nothing and hitTest returns NONE.
         */
        public boolean enabled = true;
        /**
         * While true, draw shows a red circle in place of the box bitmap and dims the icon.
         */
        public boolean dragging = false;
        public PointF center = new PointF();

        // Limits for the center point, recomputed by updateGaps
        public float leftGap = 0;
        public float topGap = 0;
        public float rightGap = 0;
        public float bottomGap = 0;

        /**
         * Icon angle in degrees, applied about the icon's left-middle point; rotate() adds 30 each
         * call with no wrap.
         */
        public float rotation = 30;

        public IconOverlay(Context context) {
            this.circlePaint = new Paint();
            this.boxBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.ICON_BOX);

            this.cutBitmap   = BitmapFactory.decodeResource(context.getResources(), ResourceIds.ICON_CUT);
            this.eraseBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.ICON_ERASE);
            this.circlePaint.setColor(Color.RED);
        }



        public void draw(Canvas canvas, BrushSettings settings) {
            if (!enabled)
                return;

            // A radius of size/2 matches the half side of the crop square, so the circle spans the
            // same width as the box.
            if (dragging)
                canvas.drawCircle(center.x, center.y, settings.size/2, circlePaint);
            else
                canvas.drawBitmap(boxBitmap, getBoxMatrix(settings), settings.paint);

            Bitmap icon = getIcon(settings);
            // Alpha goes back to 255 after the icon is drawn because this Paint belongs to
            // settings and is reused by other drawing.
            settings.paint.setAlpha(dragging ? 100 : 255);
            canvas.drawBitmap(icon, getIconMatrix(settings), settings.paint);
            settings.paint.setAlpha(255);
        }

        public HitTarget hitTest(MotionEvent event, BrushSettings settings) {
            if (!enabled)
                return HitTarget.NONE;
            Bitmap icon = getIcon(settings);

            // The right part of the icon, from 66% of its bitmap width, is tested first so that it
            // wins over the MOVE_ICON test on the whole icon.
            if (hitRegion(new RectF(
                    icon.getWidth() * 0.66f,
                    0,
                    icon.getWidth(),
                    icon.getHeight()), getIconMatrix(settings), event)) {
                return HitTarget.ACTION_ICON;
            }

            if (hitRegion(new RectF(0, 0, icon.getWidth(), icon.getHeight()), getIconMatrix(settings), event)) {
                return HitTarget.MOVE_ICON;
            }

            // The box bitmap rect is tested even while dragging, when the circle is what is drawn.
            if (hitRegion(new RectF(0, 0, boxBitmap.getWidth(), boxBitmap.getHeight()), getBoxMatrix(settings), event)) {
                return HitTarget.BOX;
            }

            return HitTarget.NONE;
        }

        // Helpers

        public final Bitmap getIcon(BrushSettings settings) {
            return (settings.mode == EditMode.CUT) ? cutBitmap : eraseBitmap;
        }


        public final Matrix getIconMatrix(BrushSettings settings) {
            Bitmap iconBitmap = getIcon(settings);
            Matrix rotated = new Matrix();
            // The order matters: move the icon's left-middle to the origin, rotate about that
            // point, then move it to center.
            rotated.postTranslate(0, -iconBitmap.getHeight() / 2f);
            rotated.postRotate(rotation);
            rotated.postTranslate(center.x, center.y);
            return rotated;
        }

        public final RectF getIconRect(BrushSettings settings) {
            Bitmap iconBitmap = getIcon(settings);
            Path path = new Path();
            path.addRect(new RectF(0,0, iconBitmap.getWidth(), iconBitmap.getHeight()), Path.Direction.CW);
            // Axis-aligned bounds of the rotated corners, so at 30 degrees the result is larger
            // than the bitmap itself.
            path.transform(getIconMatrix(settings));
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            return bounds;
        }

        public final Matrix getBoxMatrix(BrushSettings settings) {
            Matrix matrix = new Matrix();
            RectF src = new RectF(0, 0, boxBitmap.getWidth(), boxBitmap.getHeight());
            // ScaleToFit.CENTER keeps the bitmap's aspect, so a non-square box bitmap fills the
            // crop square along one axis only.
            matrix.setRectToRect(src, getCropRect(settings), Matrix.ScaleToFit.CENTER);
            return matrix;
        }

        public final RectF getCropRect(BrushSettings settings) {
            float size = settings.size/2;
            return new RectF(center.x - size, center.y - size, center.x + size, center.y + size);
        }

        public final Boolean hitRegion(RectF rect, Matrix matrix, MotionEvent e) {
            Path path = new Path();
            path.addRect(rect, Path.Direction.CW);
            path.transform(matrix);

            RectF bounds = new RectF();
            path.computeBounds(bounds, true);

            Region region = new Region();
            // The clip region uses the bounds truncated to int, and the touch point is also
            // truncated to int before the containment test.
            region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
            return region.contains((int) e.getX(), (int) e.getY());
        }

        public static class Delta {
            public float dx;
            public float dy;

            public Delta(float dx, float dy) {
                this.dx = dx;
                this.dy = dy;
            }
        }

        /**
         * Clamps each axis on its own and returns the delta actually applied. Example: center.x
         * 50, rightGap 60 and dx 20 give dx 10, so center.x ends at 60.
         */
        public Delta moveClamped(float dx, float dy) {
            if (center.x + dx > rightGap)
                dx = rightGap - center.x;
            else if (center.x + dx < leftGap)
                dx = leftGap - center.x;
            center.x += dx;

            if (center.y + dy > bottomGap)
                dy = bottomGap - center.y;
            else if (center.y + dy < topGap)
                dy = topGap - center.y;
            center.y += dy;
            return new Delta(dx, dy);
        }

        /**
         * Content is the union of the rotated icon bounds and the crop square. leftGap is how far
         * the content reaches left of center, so keeping center.x >= leftGap keeps the content at
         * x >= 0. Example: width 1000 with content reaching 150 right of center gives rightGap
         * 850. rotate() does not call this method.
         */
        public void updateGaps(BrushSettings settings) {
            RectF iconRect = getIconRect(settings);
            RectF cropRect = getCropRect(settings);

            float contentLeft = Math.min(iconRect.left, cropRect.left);
            float contentRight = Math.max(iconRect.right, cropRect.right);
            float contentTop = Math.min(iconRect.top, cropRect.top);
            float contentBottom = Math.max(iconRect.bottom, cropRect.bottom);

            leftGap = center.x - contentLeft;
            topGap = center.y - contentTop;
            rightGap = settings.width - (contentRight - center.x);
            bottomGap = settings.height - (contentBottom - center.y);
        }

        /**
         * Puts center in the middle of settings.width by settings.height, then recomputes the
         * gaps.
         */
        public void centerOn(BrushSettings settings) {
            center.x = settings.width/2f;
            center.y = settings.height/2f;
            updateGaps(settings);
        }

        public void rotate() {
            this.rotation += 30;
        }
    }
