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

/**
 * The canvas is 1 unit wide and `scale` units tall. Element positions are in these units. List
 * order is drawing order: the last tool is drawn on top.
 */
public class EditEngine {
    public SelectionListener selectionListener;
    public EditListener editListener;
    /**
     * This is the height-to-width ratio of the canvas, for example 1.85 for 1000x1850.
     */
    public float scale = 1.8500001f;
    public int index = 1;
    /**
     * Copy-on-write lets rendering iterate while the UI thread adds or removes tools.
     */
    public final List<EditTool> tools = new CopyOnWriteArrayList();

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
        // Tools are clipped to the canvas rectangle mapped into target pixels.
        canvas.clipRect(new MatrixTransform(getMatrix(renderTarget)).mapRect(getBounds()));
        // The iterator walks a snapshot, so a tool removed meanwhile on the UI thread is still
        // drawn once instead of shifting the indices.
        for (EditTool tool : this.tools) {
            tool.draw(canvas, this, renderTarget, viewState);
        }
        // The overlay is drawn after the restore, so it is not clipped.
        canvas.restore();
        EditTool selectedTool = getSelectedTool();
        if (selectedTool != null) {
            selectedTool.drawOverlay(canvas, this, renderTarget, viewState);
        }
    }

    public void executeAsync(final Context context, final SaveCallback saveCallback) {
        AsyncTask.execute(() -> runActions(context, saveCallback));
    }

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
        // Only a Layer at index 0 is replaced. If a non-Layer tool is there, the new layer is
        // pushed below it.
        if (this.tools.size() > 0 && (this.tools.get(0) instanceof Layer)) {
            this.tools.remove(0);
        }
        this.tools.add(0, layer);
    }

    public void rescale(float f, float f2) {
        float f3 = this.scale;
        // The new scale is height / width. For example, a 1000x1500 image gives 1.5.
        this.scale = f2 * (1.0f / f);
        for (int i = 0; i < this.tools.size(); i++) {
            this.tools.get(i).onSizeChanged(1.0f, f3, 1.0f, this.scale);
        }
    }

    /**
     * This runs on a background thread. The callback is called on that thread and is always passed
     * true.
     */
    private void runActions(Context context, SaveCallback saveCallback) {
        for (PendingAction pendingAction : getActions()) {
            pendingAction.run(context);
        }
        if (saveCallback != null) {
            saveCallback.onComplete(true);
        }
    }

    public Bitmap createBitmap(Context context, int i, int i2) {
        Bitmap createBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
        RenderTarget renderTarget = new RenderTarget(context);
        // Preview mode clears the buffered and compact flags for this target.
        renderTarget.setPreviewMode();
        renderTarget.width = i;
        renderTarget.height = i2;
        drawTools(new Canvas(createBitmap), renderTarget, new ViewState());
        return createBitmap;
    }

    public final void fitImage(EditView editView, StickerLayer stickerLayer) {
        // The first term moves the element up by half the overflow of the canvas height past the
        // view height. For example, width 1000 gives 1850; with a view height of 1500 the shift is
        // -(350)/2/1000 = -0.175. Otherwise the shift is 0.
        float width = (editView.getTargetContext().width / 1.0f) * 1.8500001f;
        float height = width > ((float) editView.getHeight()) ? (-(width - editView.getHeight())) * 1.0f / 2.0f / editView.getTargetContext().width : 0.0f;
        Log.d("translateY", "" + height);
        stickerLayer.translateY(height);
        // Index 1 gives no shift. Each step above 1 moves the element up by 0.3625.
        float f = ((-(this.index - 1)) / 2.0f) * 0.725f;
        Log.d("translateY", "" + f);
        stickerLayer.translateY(f);
        // This converts the target's pixel offsetY into canvas units and subtracts it.
        float offsetY = (-1.0f) / editView.getTargetContext().width;
        float offsetY2 = offsetY * editView.getTargetContext().getOffsetY();
        Log.d("translateY", "" + offsetY2);
        stickerLayer.translateY(offsetY2);
    }

    public final void fitText(EditView editView, TransformBox transformBox) {
        // These steps match fitImage and should be kept the same.
        float width = (editView.getTargetContext().width / 1.0f) * 1.8500001f;
        float height = width > ((float) editView.getHeight()) ? (-(width - editView.getHeight())) * 1.0f / 2.0f / editView.getTargetContext().width : 0.0f;
        Log.d("translateY", "" + height);
        transformBox.translateVertical(height);
        float f = ((-(this.index - 1)) / 2.0f) * 0.725f;
        Log.d("translateY", "" + f);
        transformBox.translateVertical(f);
        float offsetY = (-1.0f) / editView.getTargetContext().width;
        float offsetY2 = offsetY * editView.getTargetContext().getOffsetY();
        Log.d("translateY", "" + offsetY2);
        transformBox.translateVertical(offsetY2);
    }

    public Bitmap createBitmap(Context context) {
        int screenWidth = ScreenUtils.getScreenWidth();
        // The height keeps the canvas aspect ratio. For example, a width of 1080 at scale 1.85
        // gives 1998.
        return createBitmap(context, screenWidth, (int) ((screenWidth * this.scale) / 1.0f));
    }

    public float getUnitScale() {
        return 1.0f;
    }

    /**
     * The selected tool gets the first chance to claim the touch. After that, tools are tested
     * from top to bottom, skipping invisible ones.
     */
    public EditTool findTouchedTool(MotionEvent motionEvent, RenderTarget renderTarget) {
        EditTool selectedTool = getSelectedTool();
        if (selectedTool != null && selectedTool.onTouchUp(motionEvent.getX(), motionEvent.getY(), this, renderTarget)) {
            return selectedTool;
        }
        for (EditTool editTool : ReversedIterable.of(this.tools)) {
            if (editTool.isVisible() && editTool.onTouchDown(motionEvent.getX(), motionEvent.getY(), this, renderTarget)) {
                return editTool;
            }
        }
        return null;
    }

    public List<PendingAction> getActions() {
        ArrayList arrayList = new ArrayList();
        for (EditTool editTool : this.tools) {
            arrayList.addAll(editTool.getActions());
        }
        return arrayList;
    }

    public float getScale() {
        return this.scale;
    }

    public RectF getBounds() {
        return new RectF(0.0f, 0.0f, 1.0f, this.scale);
    }

    public Matrix getMatrix(RenderTarget renderTarget) {
        RectF bounds = getBounds();
        RectF bounds2 = renderTarget.getBounds();
        float width = bounds2.width();
        float width2 = bounds.width();
        Matrix matrix = new Matrix();
        // CENTER keeps the canvas aspect ratio and centres it inside the target, so bars may
        // remain on one axis.
        matrix.setRectToRect(bounds, bounds2, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    public void notifyImageEdited(StickerLayer stickerLayer) {
        EditListener editListener = this.editListener;
        if (editListener != null) {
            editListener.onImageEdited(stickerLayer);
        }
    }

    public void notifyTextEdited(TransformBox transformBox) {
        EditListener editListener = this.editListener;
        if (editListener != null) {
            editListener.onTextEdited(transformBox);
        }
    }

    public void removeTool(EditTool editTool) {
        this.tools.remove(editTool);
    }

    /**
     * The replacement takes the old box's size and transform, then becomes the top, selected tool.
     */
    public void replaceText(TransformBox transformBox, TextBlock textBlock) {
        TransformBox transformBox2 = new TransformBox(textBlock);
        transformBox2.fitToRect(0, 0, transformBox.getTextBlock().getWidth2(), transformBox.getTextBlock().getHeight());
        transformBox2.concatMatrix(transformBox.getMatrix());
        removeTool(transformBox);
        addTool(transformBox2);
        selectTool(transformBox2);
    }

    public void renderAndSave(RenderTarget renderTarget, SaveCallback saveCallback) {
        render(renderTarget);
        executeAsync(renderTarget.getContext(), saveCallback);
    }

    /**
     * Drawing into a 1x1 bitmap runs every tool's draw pass without producing a visible image.
     */
    public EditEngine render(RenderTarget renderTarget) {
        Bitmap createBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        drawTools(new Canvas(createBitmap), renderTarget, new ViewState());
        return this;
    }

    public TransformBox addText(TextBlock textBlock, EditView editView) {
        TransformBox transformBox = new TransformBox(textBlock);
        // The element starts by filling the canvas, then shrinks to 70% around its centre.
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

    public ColorLayer addSolidLayer(int i) {
        ColorLayer colorLayer = new ColorLayer(i);
        insertLayer(colorLayer);
        return colorLayer;
    }

    public DrawableLayer addImageLayer(BitmapSource bitmapSource) {
        BitmapLayer bitmapLayer = new BitmapLayer(bitmapSource);
        DrawableLayer drawableLayer = new DrawableLayer(bitmapLayer);
        insertLayer(drawableLayer);
        // Adding a background image resets the canvas aspect to that image's aspect.
        rescale(bitmapLayer.getWidth(), bitmapLayer.getHeight());
        return drawableLayer;
    }

    /**
     * Passing null deselects everything. A non-null tool is moved to the end of the list so it
     * draws on top and is hit-tested first.
     */
    public void selectTool(EditTool editTool) {
        for (EditTool editTool2 : this.tools) {
            editTool2.setSelected(editTool2 == editTool);
        }
        if (editTool != null) {
            this.tools.remove(editTool);
            this.tools.add(editTool);
        }
        SelectionListener selectionListener = this.selectionListener;
        if (selectionListener != null) {
            selectionListener.onToolSelected(editTool);
        }
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    public void setScale(float f) {
        this.scale = f;
    }

    public interface EditListener {
        void onTextEdited(TransformBox transformBox);

        void onImageEdited(StickerLayer stickerLayer);
    }

    public interface SaveCallback {
        void onComplete(boolean z);
    }

    public interface SelectionListener {
        void onToolSelected(EditTool editTool);
    }
}
