/*
 * Draws an edit element inside the engine's bounds. The engine's matrix for the render target goes
 * onto the canvas first, then a fit matrix chosen by the scale type. The content then draws with
 * the target's filter paint at the layer's alpha. Pending actions come straight from the content.
 */
package app.drawing.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.drawing.source.ViewState;
import app.editor.element.EditElement;
import app.editor.element.EditEngine;
import app.editor.element.PendingAction;
import app.editor.element.RenderTarget;

import java.util.ArrayList;
import java.util.List;

public class DrawableLayer extends Layer {

    /**
     * Selects how computeMatrix fits the content into the engine bounds.
     */
    public enum ScaleType {
        FULL,
        CENTER,
        FILL
    }

    public EditElement content;
    public ScaleType scaleType = ScaleType.FULL;

    public DrawableLayer(EditElement content) {
        this.content = content;
    }

    @Override
    public void draw(Canvas canvas, EditEngine editEngine, RenderTarget target, ViewState viewState) {
        // The save/restore pair brackets both concatenated matrices, so drawing done on this
        // canvas afterwards is unaffected.
        canvas.save();

        canvas.concat(editEngine.getMatrix(target));
        canvas.concat(this.computeMatrix(editEngine));

        // flag 8 of the target lets the content decode a sharper bitmap while drawing (flag 2)
        int paintFlags = target.hasFlag(8) ? 2 : 0;

        Paint paint = target.getFilterPaint();
        paint.setAlpha(this.alpha * 255 / 100);

        this.content.draw(
                canvas,
                paint,
                paintFlags,
                target.getContext()
        );

        // Puts the paint back to opaque after this layer used it at its own alpha.
        paint.setAlpha(255);

        canvas.restore();

    }

    @Override
    public List<PendingAction> getActions() {
        // Returns a new list, so callers can change it without touching the list the content
        // returned.
        return new ArrayList<>(this.content.getActions());
    }

    public final Matrix computeMatrix(EditEngine editEngine) {

        final Matrix m = new Matrix();

        switch (this.scaleType) {
            case FULL:
                final RectF r = editEngine.getBounds();
                // The larger ratio makes the content cover the bounds and crop any overflow. For
                // example, 200x100 bounds and 100x100 content give scale 2, and the y offset is
                // (100 - 200) / 2 = -50, which centres the 200x200 image.
                float scale = Math.max(r.width() / this.content.getWidth(), r.height() / this.content.getHeight());
                m.postScale(scale, scale);
                m.postTranslate((r.width() - this.content.getWidth() * scale) / 2, (r.height() - this.content.getHeight() * scale) / 2);
                // The centring offsets are relative to the bounds, so the bounds' origin is added
                // last.
                m.postTranslate(r.left, r.top);
                break;
            case CENTER:
                // Keeps the aspect ratio and fits the whole content inside the bounds, centred,
                // which can leave empty margins.
                m.setRectToRect(this.content.getBounds(), editEngine.getBounds(), Matrix.ScaleToFit.CENTER);
                break;
            case FILL:
                // Scales the width and height independently to exactly fill the bounds, which can
                // distort the content.
                m.setRectToRect(this.content.getBounds(), editEngine.getBounds(), Matrix.ScaleToFit.FILL);
                break;
        }

        return m;

    }


}
