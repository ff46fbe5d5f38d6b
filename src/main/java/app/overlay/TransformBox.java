/*
 * Places a TextBlock on a render target through its own matrix, which maps block coordinates into
 * target coordinates and is followed by the engine's matrix for that target to reach the screen.
 * draw renders the block through both matrices, and drawOverlay draws the outline and corner
 * handles at the mapped corners. Touch handling takes two steps: hitTest or hitTestHandles records
 * in mode what was touched, and onScroll, onRotate, onScale and onTap then move, scale, rotate,
 * rewrap, delete or select according to that mode. matrix, mode and lastRotation are the state
 * these calls share.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import app.drawing.source.ViewState;
import app.editor.element.EditEngine;
import app.editor.element.EditTool;
import app.editor.element.PendingAction;
import app.editor.element.RenderTarget;
import app.geometry.MatrixTransform;
import app.geometry.RectBounds;

import java.util.ArrayList;
import java.util.List;

public class TransformBox extends EditTool {

    /**
     * Set by the hit tests and read by the gesture callbacks; NONE matches no case in any of them.
     */
    public enum TouchMode {NONE, DELETE_ICON, SCALE_ICON, ADJUST_WIDTH_ICON, EDIT_TEXT_ICON, LAYER}

    public TextBlock textBlock;
    public TouchMode mode = TouchMode.NONE;
    /**
     * Block-to-target mapping; every edit is post-multiplied, so it acts in target coordinates
     * after the existing mapping.
     */
    public Matrix matrix = new Matrix();
    /**
     * Cumulative rotation angle already applied during the current rotate gesture.
     */
    public float lastRotation = 0;

    // handle bits: 2 = delete, 4 = scale, 8 = adjust width, 16 = edit text
    public int handleFlags = 30;

    public TransformBox(TextBlock textBlock) {
        this.textBlock = textBlock;
    }

    public boolean hasDeleteIcon() {
        return (handleFlags & 2) != 0;
    }

    public boolean hasEditIcon() {
        return (handleFlags & 16) != 0;
    }

    public boolean hasScaleIcon() {
        return (handleFlags & 4) != 0;
    }

    public boolean hasWidthIcon() {
        return (handleFlags & 8) != 0;
    }

    public TextBlock getTextBlock() {
        return textBlock;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Fits the block, keeping its aspect, into the rect from left, top to right, bottom.
     */
    public void fitToRect(int left, int top, float right, float bottom) {
        RectF start = new RectF(0, 0, textBlock.getWidth(), textBlock.getHeight());
        RectF end = new RectF(left, top, right, bottom);
        // With CENTER a 200 by 100 block fitted into 0,0,100,100 scales by 0.5 to 100 by 50 and
        // sits centred from y 25 to 75. setRectToRect replaces the matrix, so earlier moves are
        // discarded.
        matrix.setRectToRect(start, end, Matrix.ScaleToFit.CENTER);
    }

    public void concatMatrix(Matrix currentMatrix) {
        matrix.postConcat(currentMatrix);
    }

    public void scaleAround(float px, float py, float scale) {
        matrix.postScale(scale, scale, px, py);
    }

    public final double distance(float x1, float y1, float x, float y) {
        return Math.sqrt(((double) (x1 - x) * (x1 - x)) + ((double) (y1 - y) * (y1 - y)));
    }

    public final double distanceBetween(PointF a, PointF b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    public final double angleDegrees(float x1, float y1, float x, float y) {
        // Angle in degrees of the vector from (x, y) to (x1, y1), between -180 and 180 as atan2
        // gives.
        return Math.toDegrees(Math.atan2(y1 - y, x1 - x));
    }

    public final double angleBetween(PointF a, PointF b) {
        return angleDegrees(a.x, a.y, b.x, b.y);
    }

    /**
     * pivot is the finger in target coordinates. The scale factor is the finger's distance from
     * the block's mapped centre over the mapped bottom-right corner's distance, and the rotation
     * is the difference of their angles; both are applied about the centre so the corner lands on
     * the finger. Example: centre (100, 50), corner (200, 100) and finger (300, 150) give factor 2
     * and angle 0. The engine and target are not read.
     */
    public final void scaleAndRotate(PointF pivot, EditEngine editor, RenderTarget target) {
        float sf, r;
        Matrix editMatrix = new Matrix();
        editMatrix.postConcat(matrix);
        MatrixTransform editTransform = new MatrixTransform(editMatrix);
        PointF scaleTarget = editTransform.mapPoint(textBlock.getWidth(), textBlock.getHeight());
        PointF rotationPivot = editTransform.mapPoint(textBlock.getWidth() / 2, textBlock.getHeight() / 2);
        sf = (float) (distanceBetween(pivot, rotationPivot)
                / distanceBetween(scaleTarget, rotationPivot));

        r = (float) (angleBetween(pivot, rotationPivot)
                - angleBetween(scaleTarget, rotationPivot));

        matrix.postScale(sf, sf, rotationPivot.x, rotationPivot.y);
        matrix.postRotate(r, rotationPivot.x, rotationPivot.y);
    }

    public void translateVertical(float dy) {
        matrix.postTranslate(0, dy);
    }

    @Override
    public void draw(Canvas canvas, EditEngine editor, RenderTarget target, ViewState viewState) {
        // The canvas applies this matrix first and the engine's matrix last to block points, the
        // same order as the post-concatenations in drawOverlay and the hit tests, so drawing and
        // touch agree.
        canvas.save();
        canvas.concat(editor.getMatrix(target));
        canvas.concat(matrix);
        textBlock.draw(canvas, editor, target, viewState);
        canvas.restore();
    }

    @Override
    public void drawOverlay(Canvas canvas, EditEngine editor, RenderTarget target, ViewState viewState) {
        Matrix scaledMatrix = new Matrix();
        scaledMatrix.postConcat(matrix);
        scaledMatrix.postConcat(editor.getMatrix(target));
        MatrixTransform transform = new MatrixTransform(scaledMatrix);
        // transform control points
        PointF a = transform.mapPoint(0, 0);
        PointF b = transform.mapPoint(textBlock.getWidth(), 0);
        PointF c = transform.mapPoint(textBlock.getWidth(), textBlock.getHeight());
        PointF d = transform.mapPoint(0, textBlock.getHeight());

        // a to d are the block's top-left, top-right, bottom-right and bottom-left corners on
        // screen. The outline is drawn only for compact targets and the handles only for buffered
        // ones.
        if (target.isCompact()) {
            canvas.drawLine(a.x, a.y, b.x, b.y, target.getOverlayPaint());
            canvas.drawLine(b.x, b.y, c.x, c.y, target.getOverlayPaint());
            canvas.drawLine(c.x, c.y, d.x, d.y, target.getOverlayPaint());
            canvas.drawLine(d.x, d.y, a.x, a.y, target.getOverlayPaint());
        }
        if (target.isBuffered()) {
            // draw handles
            if (hasDeleteIcon()) {
                // Each icon is centred on its corner: delete at top-left, width at top-right, edit
                // at bottom-left, scale at bottom-right; hitTestHandles tests the same rectangles.
                Bitmap delete = target.getDeleteIcon();
                canvas.drawBitmap(delete, a.x - (((float) delete.getWidth()) / 2f),
                        a.y - (((float) delete.getHeight()) / 2f),
                        target.getFilterPaint());
            }
            if (hasWidthIcon()) {
                Bitmap resize = target.getResizeIcon();
                canvas.drawBitmap(resize, b.x - (((float) resize.getWidth()) / 2f),
                        b.y - (((float) resize.getHeight()) / 2f),
                        target.getFilterPaint());
            }
            if (hasEditIcon()) {
                Bitmap edit = target.getEditIcon();
                canvas.drawBitmap(edit, d.x - (((float) edit.getWidth()) / 2f),
                        d.y - (((float) edit.getHeight()) / 2f),
                        target.getFilterPaint());
            }
            if (hasScaleIcon()) {
                Bitmap scale = target.getScaleIcon();
                canvas.drawBitmap(scale, c.x - (((float) scale.getWidth()) / 2f),
                        c.y - (((float) scale.getHeight()) / 2f),
                        target.getFilterPaint());
            }
        }
    }

    @Override
    public List<PendingAction> getActions() {
        // No pending actions; a fresh empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public void onSizeChanged(float oldWidth, float oldHeight, float newWidth, float newHeight) {
        // Rescales the block's placement when the target is resized. The block is fitted, aspect
        // kept, into the old and the new size, and the matrix that moves the first fitted
        // rectangle onto the second is appended. Example: a 100 by 50 block fits into 200 by 200
        // as 0,50 to 200,150 and into 400 by 400 as 0,100 to 400,300, so the appended step scales
        // by 2 about the origin.
        Matrix inMatrix = new Matrix();
        inMatrix.setRectToRect(new RectF(0, 0, textBlock.getWidth(), textBlock.getHeight()),
                new RectF(0, 0, oldWidth, oldHeight), Matrix.ScaleToFit.CENTER);
        Matrix outMatrix = new Matrix();
        outMatrix.setRectToRect(new RectF(0, 0, textBlock.getWidth(), textBlock.getHeight()),
                new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);

        Matrix editMatrix = new Matrix();

        // bounds of the block fitted into the old and into the new size
        MatrixTransform inTransform = new MatrixTransform(inMatrix);
        MatrixTransform outTransform = new MatrixTransform(outMatrix);
        RectF bounds = new RectF(0, 0, textBlock.getWidth(), textBlock.getHeight());
        RectF inBounds = inTransform.mapRect(bounds);
        RectF outBounds = outTransform.mapRect(bounds);

        // move the block from the old fitted bounds to the new ones
        editMatrix.setRectToRect(inBounds, outBounds, Matrix.ScaleToFit.CENTER);
        matrix.postConcat(editMatrix);
    }

    @Override
    public boolean hitTest(float screenX, float screenY, EditEngine editor, RenderTarget target) {

        // Targets with flag 16 set never report a hit on the block body.
        if (target.hasFlag(16)) {
            return false;
        }

        // Map the block's bounds into screen coordinates
        Path bounds = new Path();
        // The block rectangle is mapped to screen as a path so a rotated block is tested by its
        // true outline, not its bounding box. Region.setPath needs a clip region, built from the
        // path's bounds, and the touch point is truncated to int.
        bounds.addRect(0, 0, textBlock.getWidth(), textBlock.getHeight(), Path.Direction.CW);
        Matrix scaledMatrix = new Matrix();
        scaledMatrix.postConcat(matrix);
        scaledMatrix.postConcat(editor.getMatrix(target));
        Path boundaries = new Path();
        bounds.transform(scaledMatrix, boundaries);

        RectF boundsRect = new RectF();
        boundaries.computeBounds(boundsRect, true);
        Region activeRegion = new Region();
        activeRegion.setPath(boundaries,
                new Region(new RectBounds(boundsRect).roundOut()));
        if (activeRegion.contains((int) screenX, (int) screenY)) {
            mode = TouchMode.LAYER;
            return true;
        }

        // A miss resets mode, so later gestures do nothing to the block until it is hit again.
        mode = TouchMode.NONE;
        return false;
    }

    /**
     * Hit areas are the drawn icons, centred on the corners. They are tested in the order delete,
     * width, edit, scale, so the first match wins where areas overlap.
     */
    @Override
    public boolean hitTestHandles(float screenX, float screenY, EditEngine editor, RenderTarget target) {
        Matrix scaledMatrix = new Matrix();
        scaledMatrix.postConcat(matrix);

        scaledMatrix.postConcat(editor.getMatrix(target));
        MatrixTransform transform = new MatrixTransform(scaledMatrix);
        PointF a = transform.mapPoint(0, 0);
        PointF b = transform.mapPoint(textBlock.getWidth(), 0);
        PointF c = transform.mapPoint(textBlock.getWidth(), textBlock.getHeight());
        PointF d = transform.mapPoint(0, textBlock.getHeight());

        // Handles are only hit on buffered targets, matching where drawOverlay draws them. A miss
        // here leaves mode unchanged; only hitTest resets it.
        if (target.isBuffered()) {
            // hit-test the handles
            if (hasDeleteIcon()) {
                Bitmap delete = target.getDeleteIcon();
                RectF deleteRect = new RectF(
                        a.x - delete.getWidth() / 2f, a.y - delete.getHeight() / 2f,
                        a.x + delete.getWidth() / 2f, a.y + delete.getHeight() / 2f);
                if (deleteRect.contains(screenX, screenY)) {
                    mode = TouchMode.DELETE_ICON;
                    return true;
                }
            }

            if (hasWidthIcon()) {
                Bitmap resize = target.getResizeIcon();
                RectF resizeRect = new RectF(
                        b.x - resize.getWidth() / 2f, b.y - resize.getHeight() / 2f,
                        b.x + resize.getWidth() / 2f, b.y + resize.getHeight() / 2f);
                if (resizeRect.contains(screenX, screenY)) {
                    mode = TouchMode.ADJUST_WIDTH_ICON;
                    return true;
                }
            }


            if (hasEditIcon()) {
                Bitmap edit = target.getEditIcon();
                RectF editRect = new RectF(
                        d.x - edit.getWidth() / 2f, d.y - edit.getHeight() / 2f,
                        d.x + edit.getWidth() / 2f, d.y + edit.getHeight() / 2f);
                if (editRect.contains(screenX, screenY)) {
                    mode = TouchMode.EDIT_TEXT_ICON;
                    return true;
                }
            }

            if (hasScaleIcon()) {
                Bitmap scale = target.getScaleIcon();
                RectF scaleRect = new RectF(c.x - scale.getWidth() / 2f, c.y - scale.getHeight() / 2f,
                        c.x + scale.getWidth() / 2f, c.y + scale.getHeight() / 2f);
                if (scaleRect.contains(screenX, screenY)) {
                    mode = TouchMode.SCALE_ICON;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent,
                            float distanceX, float distanceY,
                            EditEngine editor, RenderTarget target) {

        // selected is inherited from EditTool; an unselected block lets the scroll through by
        // returning false.
        if (!selected) {
            return false;
        }

        Matrix editMatrix = editor.getMatrix(target);
        switch (mode) {
            case LAYER:
                // Screen distances are divided by the engine's scale to get target units: at scale
                // 2, a 10-pixel scroll moves the block 5 units.
                distanceX /= new MatrixTransform(editMatrix).getScaleX();
                distanceY /= new MatrixTransform(editMatrix).getScaleY();
                matrix.postTranslate(distanceX, distanceY);
                break;

            case SCALE_ICON:
                MatrixTransform edit = new MatrixTransform(editMatrix);
                // The finger is mapped back through the engine matrix only, giving the target
                // coordinates scaleAndRotate expects.
                PointF pivot = edit.mapPointInverse(
                        currentEvent.getX(), currentEvent.getY());
                scaleAndRotate(pivot, editor, target);
                break;

            case ADJUST_WIDTH_ICON:
                // The finger is mapped back through both matrices into block coordinates and its x
                // becomes the new wrap width, so the right edge follows the finger along the
                // block's own x axis even when rotated. wrapToWidth ignores widths below minWidth.
                Matrix scaledMatrix = new Matrix();
                scaledMatrix.postConcat(matrix);
                scaledMatrix.postConcat(editMatrix);
                PointF widthPivot = new MatrixTransform(scaledMatrix)
                        .mapPointInverse(currentEvent.getX(), currentEvent.getY());
                textBlock.wrapToWidth(widthPivot.x);
                break;
        }

        // A selected block consumes the scroll even when mode matches no case.
        return true;
    }

    public final void openTextEditor(EditEngine editor) {
        // Leaves opening the editor to the engine, passing this box.
        editor.notifyTextEdited(this);
    }

    @Override
    public void onRotate(float focusX, float focusY,
                        float angle,
                        EditEngine editor, RenderTarget target) {
        super.onRotate(focusX, focusY, angle, editor, target);
        Matrix editMatrix = editor.getMatrix(target);
        switch (mode) {
            // angle is cumulative. Only the change since the last call is applied, and changes of
            // 0.01 or less are skipped so that lastRotation is not advanced by jitter.
            case LAYER:
                PointF fixedPoint = new MatrixTransform(editMatrix).mapPointInverse(focusX, focusY);
                // For successive angles 5 and 7 the second call rotates the matrix by -2 degrees
                // about the focus in target coordinates.
                float deltaAngle = angle - lastRotation;
                if (Math.abs(deltaAngle) > 0.01) {
                    matrix.postRotate(-deltaAngle, fixedPoint.x, fixedPoint.y);
                    lastRotation = angle;
                }
                break;
        }
    }

    @Override
    public void onRotateStart(EditEngine editor, RenderTarget target) {
        super.onRotateStart(editor, target);
        // A new rotation resets the cumulative angle, so the gesture starts from zero.
        lastRotation = 0;
    }

    @Override
    public void onRotateEnd(EditEngine editor, RenderTarget target) {
        super.onRotateEnd(editor, target);
    }

    /**
     * scaleFactor is applied about the focus point, mapped into target space.
     */
    @Override
    public void onScale(float focusX, float focusY, float scaleFactor, EditEngine editor,
                         RenderTarget target) {
        super.onScale(focusX, focusY, scaleFactor, editor, target);
        Matrix editMatrix = editor.getMatrix(target);
        switch (mode) {
            case LAYER:
                PointF fixedPoint = new MatrixTransform(editMatrix)
                        .mapPointInverse(focusX, focusY);
                // Factors multiply across calls: 1.1 twice gives 1.21 overall. Other modes ignore
                // pinch scaling.
                matrix.postScale(scaleFactor, scaleFactor, fixedPoint.x, fixedPoint.y);
                break;
        }
    }

    /**
     * The mode set by the last touch decides the tap: a body touch toggles selection, the
     * delete handle removes this tool, and the edit handle asks the engine to open the text
     * editor.
     */
    @Override
    public void onTap(EditEngine editor, RenderTarget target) {
        super.onTap(editor, target);
        switch (mode) {
            case LAYER:
                // Tapping a selected block deselects it by passing null, and an unselected one
                // becomes selected. Taps on the scale or width handles do nothing here.
                editor.selectTool(selected ? null : this);
                break;
            case DELETE_ICON:
                editor.removeTool(this);
                break;

            case EDIT_TEXT_ICON:
                openTextEditor(editor);
                break;
        }

    }
}
