/*
 * Holds an image and the Matrix that places it on the view, and updates that matrix from move,
 * scale and rotate gestures. Each gesture post-multiplies the matrix, so changes compose in the
 * order they arrive. draw passes the matrix to the ImageSource. fitToView replaces the matrix so
 * the image fits inside the view minus EDGE_MARGIN.
 */
package app.crop.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.geometry.MatrixTransform;
import app.image.source.ImageSource;

public class ImageTool extends EditTool {
    public final Matrix matrix;
    public final Paint paint;

    public ImageSource image;
    /**
     * Angle already applied during the current rotate gesture; onRotateStart sets it back to 0.
     */
    public float rotation = 0;

    public ImageTool() {
        matrix = new Matrix();
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @Override
    public void onMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, ToolContext context) {
        matrix.postTranslate(distanceX, distanceY);
    }

    @Override
    public void onScale(float dx, float dy, float scale, ToolContext context) {
        matrix.postScale(scale, scale, dx, dy);
    }

    @Override
    public void onRotate(float dx, float dy, float newAngle, ToolContext context) {
        // Only the change since the last applied angle is rotated, negated, about (dx, dy).
        // Changes of 0.01 or less are skipped without updating rotation, so they build up until
        // they pass the threshold.
        float rotate = (newAngle-rotation);
        if (Math.abs(rotate) > 0.01) {
            matrix.postRotate(-rotate, dx, dy);
            rotation = newAngle;
        }
    }

    @Override
    public void onRotateStart(ToolContext context) {
        rotation = 0;
    }

    public void draw(Canvas canvas, ToolContext context) {
        if (image == null)
            return;
        image.drawTo(canvas, matrix, paint, 0, context.getContext());
    }


    public RectF getTransformedBounds() {
        return new MatrixTransform(matrix).mapRect(getImageBounds());
    }

    public RectF getImageBounds() {
        // The bounds end at width-1 and height-1, and image must already be set.
        return new RectF(0, 0, image.getWidth()-1, image.getHeight()-1);
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public void refreshImage(Context context) {
        if (image != null && image.needsScaling())
            image.updateScaledBitmap(context);
    }

    public void fitToView(ToolContext context) {
        if (image == null)
            return;

        int width = context.getWidth();
        int height = context.getHeight();

        // A zero size, as before the view is measured, leaves the matrix unchanged.
        if (height == 0 || width == 0)
            return;

        matrix.reset();
        int margin = CropLimits.EDGE_MARGIN;
        // CENTER keeps the image's aspect and centers it in the margin box; since the matrix was
        // reset, any earlier gestures are discarded.
        matrix.setRectToRect(getImageBounds(), new RectF(margin, margin, width-1-margin, height-1-margin), Matrix.ScaleToFit.CENTER);
    }

    public void setImage(ImageSource image) {
        this.image = image;
    }

    @Override
    public boolean hitTest(float x, float y, ToolContext context) {
        return true;
    }

    @Override
    public void onRotateEnd(ToolContext context) {
    }
}
