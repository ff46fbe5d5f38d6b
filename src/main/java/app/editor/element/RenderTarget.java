package app.editor.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * This holds per-render settings and buffers for a draw pass. Tools read the bitmaps and paints
 * but do not get them from the engine.
 */
public class RenderTarget {
    public Bitmap canvasBitmap;
    public final Context context;
    public Bitmap fillBitmap;
    public Bitmap imageBitmap;
    public Bitmap maskBitmap;
    public Paint overlayPaint;
    public Bitmap strokeBitmap;
    public Bitmap textBitmap;
    /**
     * These are the default pixel size until the caller sets width and height.
     */
    public int height = 1000;
    public int width = 1000;
    /**
     * The default 6 sets both the buffered (2) and compact (4) bits.
     */
    public int flags = 6;
    public float offsetY = 0.0f;
    public final Paint filterPaint = new Paint();
    public final Paint basePaint = new Paint();

    /**
     * filterPaint is set up for smooth bitmap scaling; basePaint only antialiases.
     */
    public RenderTarget(Context context) {
        this.context = context;
        this.basePaint.setAntiAlias(true);
        this.filterPaint.setAntiAlias(true);
        this.filterPaint.setFilterBitmap(true);
        this.filterPaint.setDither(true);
    }

    public Bitmap getCanvasBitmap() {
        return this.canvasBitmap;
    }

    public Paint getFilterPaint() {
        return this.filterPaint;
    }

    public Paint getOverlayPaint() {
        return this.overlayPaint;
    }

    public Bitmap getImageBitmap() {
        return this.imageBitmap;
    }

    public Bitmap getFillBitmap() {
        return this.fillBitmap;
    }

    public Bitmap getTextBitmap() {
        return this.textBitmap;
    }

    public Bitmap getStrokeBitmap() {
        return this.strokeBitmap;
    }

    public Bitmap getMaskBitmap() {
        return this.maskBitmap;
    }

    public Context getContext() {
        return this.context;
    }

    public RectF getBounds() {
        float f = this.offsetY;
        // The rectangle is shifted down by offsetY but keeps its height. For example, offsetY 50
        // gives a top of 50 and a bottom of height+50.
        return new RectF(0.0f, f, this.width, this.height + f);
    }

    public Paint getBasePaint() {
        return this.basePaint;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    /**
     * This is true if any bit in the mask is set, not only when all of them are.
     */
    public boolean hasFlag(int i) {
        return (i & this.flags) != 0;
    }

    public boolean isCompact() {
        return (this.flags & 4) != 0;
    }

    public boolean isBuffered() {
        return (this.flags & 2) != 0;
    }

    public void setCanvasBitmap(Bitmap bitmap) {
        this.canvasBitmap = bitmap;
    }

    public void setOverlayPaint(Paint paint) {
        this.overlayPaint = paint;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.imageBitmap = bitmap;
    }

    public void setFillBitmap(Bitmap bitmap) {
        this.fillBitmap = bitmap;
    }

    public void setTextBitmap(Bitmap bitmap) {
        this.textBitmap = bitmap;
    }

    public void setStrokeBitmap(Bitmap bitmap) {
        this.strokeBitmap = bitmap;
    }

    public void setMaskBitmap(Bitmap bitmap) {
        this.maskBitmap = bitmap;
    }

    public void setOffsetY(float f) {
        this.offsetY = f;
    }

    public void setDefaultMode() {
        this.flags = 6;
    }

    public void setPreviewMode() {
        // Preview (8) and export (16) each replace all flags, so isBuffered and isCompact become
        // false.
        this.flags = 8;
    }

    public void setExportMode() {
        this.flags = 16;
    }

    public void setCompactMode() {
        // Compact mode sets only bit 4, which clears the buffered bit.
        this.flags = 4;
    }
}
