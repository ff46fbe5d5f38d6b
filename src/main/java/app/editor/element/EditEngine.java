/*
 * Holds an ordered list of edit tools on a canvas one unit wide and scale units tall, and draws,
 * selects, hit-tests and exports them. addImage and addText add stickers and text boxes to the
 * list. addSolidLayer and addImageLayer keep one background Layer at index 0. selectTool moves the
 * chosen tool to the end so it is drawn on top. getMatrix maps the unit canvas onto a
 * RenderTarget's pixel bounds, and drawTools uses that mapping to clip. Saving draws once through
 * render, then collects every tool's PendingActions and runs them on a background thread before
 * calling the SaveCallback.
 */
package app.editor.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;

import app.drawing.image.BitmapLayer;
import app.drawing.layer.ColorLayer;
import app.drawing.layer.DrawableLayer;
import app.drawing.layer.Layer;
import app.drawing.source.BitmapSource;
import app.drawing.source.ViewState;
import app.geometry.MatrixTransform;
import app.media.ReversedIterable;
import app.overlay.TextBlock;
import app.overlay.TransformBox;
import app.sticker.layer.StickerLayer;

import com.draveto.module.editview.EditView;

import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditEngine {
    public SelectionListener selectionListener;
    public EditListener editListener;
    /**
     * Height-to-width ratio of the canvas in unit space. It defaults to about 1.85, and rescale
     * replaces it with the background image's ratio.
     */
    public float scale = 1.8500001f;
    /**
     * Read only by fitImage and fitText: at 1 their middle shift is zero, and each step above 1
     * moves new items a further 0.3625 units up.
     */
    public int index = 1;
    /**
     * List order is draw order: index 0 is the background slot and the last entry is painted on
     * top.
     */
    public final List<EditTool> tools = new CopyOnWriteArrayList<>();

    public StickerLayer addImage(Context context, Uri uri, EditView editView) {
        return addImageElement(new BitmapSource(context, uri), editView);
    }

    public void addTool(EditTool editTool) {
        this.tools.add(editTool);
    }

    public void clearSelection() {
        selectTool(null);
    }

    public void drawTools(Canvas canvas, RenderTarget renderTarget, ViewState viewState) {
        canvas.save();
        // Clips to the canvas rectangle mapped into pixels, so parts of tools that extend past the
        // canvas are cut off.
        canvas.clipRect(new MatrixTransform(getMatrix(renderTarget)).mapRect(getBounds()));
        // The iterator walks a snapshot, so a tool removed meanwhile on the UI thread is still
        // drawn once instead of shifting the indices.
        for (EditTool tool : this.tools) {
            tool.draw(canvas, this, renderTarget, viewState);
        }
        canvas.restore();
        // The overlay is drawn after restore, so selection handles may extend outside the clipped
        // canvas area.
        EditTool selectedTool = getSelectedTool();
        if (selectedTool != null) {
            selectedTool.drawOverlay(canvas, this, renderTarget, viewState);
        }
    }

    public void executeAsync(final Context context, final SaveCallback saveCallback) {
        // The actions and the SaveCallback both run on AsyncTask's background executor, not on the
        // calling thread.
        AsyncTask.execute(() -> runActions(context, saveCallback));
    }

    /**
     * Returns the first selected tool in list order; selectTool leaves at most one tool selected.
     */
    public EditTool getSelectedTool() {
        for (EditTool editTool : this.tools) {
            if (editTool.isSelected()) {
                return editTool;
            }
        }
        return null;
    }

    // Keeps a single layer at the bottom of the stack, replacing the previous one
    public void insertLayer(Layer layer) {
        // A Layer at index 0 is the only thing removed, so the first background added to a list
        // holding only stickers is inserted without dropping anything.
        if (this.tools.size() > 0 && (this.tools.get(0) instanceof Layer)) {
            this.tools.remove(0);
        }
        this.tools.add(0, layer);
    }

    public void rescale(float width, float height) {
        float oldScale = this.scale;
        // The new scale is height / width, e.g. a 1080×1920 background gives 1.7778. Each tool
        // then gets the old and new heights with a width of 1.
        this.scale = height * (1.0f / width);
        for (int i = 0; i < this.tools.size(); i++) {
            this.tools.get(i).onSizeChanged(1.0f, oldScale, 1.0f, this.scale);
        }
    }

    private void runActions(Context context, SaveCallback saveCallback) {
        // getActions builds a fresh list at this moment. An exception from any action ends the
        // loop, and the callback is then never called.
        for (PendingAction pendingAction : getActions()) {
            pendingAction.run(context);
        }
        if (saveCallback != null) {
            // Success is always reported as true.
            saveCallback.onComplete(true);
        }
    }

    public Bitmap createBitmap(Context context, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        RenderTarget renderTarget = new RenderTarget(context);
        // Preview mode sets flags to 8, so isCompact and isBuffered are both false during this
        // export draw.
        renderTarget.setPreviewMode();
        // The target's size matches the bitmap, so getMatrix scales the unit canvas to fill it.
        renderTarget.width = width;
        renderTarget.height = height;
        drawTools(new Canvas(bitmap), renderTarget, new ViewState());
        return bitmap;
    }

    public final void fitImage(EditView editView, StickerLayer stickerLayer) {
        // The fixed 1.85 ratio is used here, not the current scale.
        float canvasHeight = editView.getTargetContext().width * 1.8500001f;
        // Example: width 1080 gives a canvas height of 1998. On a 1800 px view the shift is -(198
        // / 2) / 1080 ≈ -0.0917 units, which centres the overflow.
        float overflowShift = canvasHeight > editView.getHeight() ? -(canvasHeight - editView.getHeight()) / 2.0f / editView.getTargetContext().width : 0.0f;
        Log.d("translateY", "" + overflowShift);
        stickerLayer.translateY(overflowShift);
        float indexShift = ((-(this.index - 1)) / 2.0f) * 0.725f;
        Log.d("translateY", "" + indexShift);
        stickerLayer.translateY(indexShift);
        // Converts the target's pixel offsetY into units by dividing by its width, and moves the
        // item up by that amount.
        float offsetShift = (-1.0f) / editView.getTargetContext().width * editView.getTargetContext().getOffsetY();
        Log.d("translateY", "" + offsetShift);
        stickerLayer.translateY(offsetShift);
    }

    /**
     * Applies the same three shifts as fitImage, through translateVertical; the two methods must
     * change together.
     */
    public final void fitText(EditView editView, TransformBox transformBox) {
        float canvasHeight = editView.getTargetContext().width * 1.8500001f;
        float overflowShift = canvasHeight > editView.getHeight() ? -(canvasHeight - editView.getHeight()) / 2.0f / editView.getTargetContext().width : 0.0f;
        Log.d("translateY", "" + overflowShift);
        transformBox.translateVertical(overflowShift);
        float indexShift = ((-(this.index - 1)) / 2.0f) * 0.725f;
        Log.d("translateY", "" + indexShift);
        transformBox.translateVertical(indexShift);
        float offsetShift = (-1.0f) / editView.getTargetContext().width * editView.getTargetContext().getOffsetY();
        Log.d("translateY", "" + offsetShift);
        transformBox.translateVertical(offsetShift);
    }

    public Bitmap createBitmap(Context context) {
        int screenWidth = ScreenUtils.getScreenWidth();
        // Example: a 1080 px screen at scale 1.85 gives a 1080×1998 bitmap.
        return createBitmap(context, screenWidth, (int) (screenWidth * this.scale));
    }

    public float getUnitScale() {
        return 1.0f;
    }

    public EditTool findTouchedTool(MotionEvent motionEvent, RenderTarget renderTarget) {
        EditTool selectedTool = getSelectedTool();
        // The selected tool's handles are tested first, so a handle lying over another tool still
        // acts on the selection.
        if (selectedTool != null && selectedTool.hitTestHandles(motionEvent.getX(), motionEvent.getY(), this, renderTarget)) {
            return selectedTool;
        }
        for (EditTool editTool : ReversedIterable.of(this.tools)) {
            // Invisible tools are skipped; null means nothing was hit.
            if (editTool.isVisible() && editTool.hitTest(motionEvent.getX(), motionEvent.getY(), this, renderTarget)) {
                return editTool;
            }
        }
        return null;
    }

    public List<PendingAction> getActions() {
        List<PendingAction> actions = new ArrayList<>();
        for (EditTool editTool : this.tools) {
            actions.addAll(editTool.getActions());
        }
        return actions;
    }

    public float getScale() {
        return this.scale;
    }

    public RectF getBounds() {
        return new RectF(0.0f, 0.0f, 1.0f, this.scale);
    }

    public Matrix getMatrix(RenderTarget renderTarget) {
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centres the result. Example: a 1×1.85 canvas on a
        // 1000×1000 target scales by 1000/1.85 ≈ 540.5 and shifts x by about 229.7 px.
        matrix.setRectToRect(getBounds(), renderTarget.getBounds(), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    public void notifyImageEdited(StickerLayer stickerLayer) {
        if (editListener != null) {
            editListener.onImageEdited(stickerLayer);
        }
    }

    public void notifyTextEdited(TransformBox transformBox) {
        if (editListener != null) {
            editListener.onTextEdited(transformBox);
        }
    }

    public void removeTool(EditTool editTool) {
        this.tools.remove(editTool);
    }

    public void replaceText(TransformBox transformBox, TextBlock textBlock) {
        TransformBox replacement = new TransformBox(textBlock);
        // The new box is first sized to the old text block and then given the old box's matrix, so
        // it keeps the old position and transform.
        replacement.fitToRect(0, 0, transformBox.getTextBlock().getWidth(), transformBox.getTextBlock().getHeight());
        replacement.concatMatrix(transformBox.getMatrix());
        // Remove-then-add puts the replacement last, so it is drawn on top; selectTool then
        // notifies the listener.
        removeTool(transformBox);
        addTool(replacement);
        selectTool(replacement);
    }

    public void renderAndSave(RenderTarget renderTarget, SaveCallback saveCallback) {
        // render only draws into a throwaway 1×1 bitmap with the caller's target; the pixels are
        // discarded before the actions run.
        render(renderTarget);
        executeAsync(renderTarget.getContext(), saveCallback);
    }

    public EditEngine render(RenderTarget renderTarget) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        drawTools(new Canvas(bitmap), renderTarget, new ViewState());
        return this;
    }

    public TransformBox addText(TextBlock textBlock, EditView editView) {
        TransformBox transformBox = new TransformBox(textBlock);
        // Fits the text to the whole canvas, then shrinks it to 70% about the canvas centre (0.5,
        // scale/2).
        transformBox.fitToRect(0, 0, 1.0f, this.scale);
        transformBox.scaleAround(0.5f, this.scale / 2.0f, 0.7f);
        fitText(editView, transformBox);
        addTool(transformBox);
        return transformBox;
    }

    public StickerLayer addImageElement(BitmapSource bitmapSource, EditView editView) {
        BitmapLayer bitmapLayer = new BitmapLayer(bitmapSource);
        StickerLayer stickerLayer = new StickerLayer(bitmapLayer);
        stickerLayer.fitToRect(0, 0, 1.0f, this.scale);
        stickerLayer.scaleAbout(0.5f, this.scale / 2.0f, 0.7f);
        fitImage(editView, stickerLayer);
        addTool(stickerLayer);
        return stickerLayer;
    }

    public ColorLayer addSolidLayer(int color) {
        ColorLayer colorLayer = new ColorLayer(color);
        insertLayer(colorLayer);
        return colorLayer;
    }

    public DrawableLayer addImageLayer(BitmapSource bitmapSource) {
        BitmapLayer bitmapLayer = new BitmapLayer(bitmapSource);
        DrawableLayer drawableLayer = new DrawableLayer(bitmapLayer);
        insertLayer(drawableLayer);
        // rescale runs after the layer is inserted, so the canvas ratio follows the new background
        // image's size.
        rescale(bitmapLayer.getWidth(), bitmapLayer.getHeight());
        return drawableLayer;
    }

    public void selectTool(EditTool editTool) {
        for (EditTool tool : this.tools) {
            // Every other tool is deselected, and passing null clears all of them.
            tool.setSelected(tool == editTool);
        }
        if (editTool != null) {
            // Moving the tool to the end draws it on top; each change copies the whole
            // CopyOnWriteArrayList.
            this.tools.remove(editTool);
            this.tools.add(editTool);
        }
        if (selectionListener != null) {
            // The listener is also called with null when the selection is cleared.
            selectionListener.onToolSelected(editTool);
        }
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public interface EditListener {
        void onTextEdited(TransformBox transformBox);

        void onImageEdited(StickerLayer stickerLayer);
    }

    public interface SaveCallback {
        void onComplete(boolean success);
    }

    public interface SelectionListener {
        void onToolSelected(EditTool editTool);
    }
}
