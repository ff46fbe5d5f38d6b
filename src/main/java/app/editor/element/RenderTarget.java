/*
 * Pixel-space destination for EditEngine drawing. width, height and offsetY define the bounds that
 * getMatrix maps the unit canvas onto. It also carries the paints and handle icons that tools use
 * when drawing. The flags field sets the mode: default 6 makes both isBuffered and isCompact true,
 * preview 8 and export 16 make both false, and compact 4 makes only isCompact true.
 */
package app.editor.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

public class RenderTarget {
    public Bitmap resizeIcon;
    public final Context context;
    public Bitmap deleteIcon;
    public Bitmap cloneIcon;
    public Bitmap scaleIcon;
    public Paint overlayPaint;
    public Bitmap mirrorIcon;
    public Bitmap editIcon;
    /**
     * Both sizes default to 1000 px; EditEngine.createBitmap overwrites them with the bitmap size.
     */
    public int height = 1000;
    public int width = 1000;
    public int flags = 6;
    public float offsetY = 0.0f;
    public final Paint filterPaint = new Paint();
    public final Paint basePaint = new Paint();

    public RenderTarget(Context context) {
        this.context = context;
        this.basePaint.setAntiAlias(true);
        this.filterPaint.setAntiAlias(true);
        // Filtering and dither smooth bitmaps that are scaled when drawn.
        this.filterPaint.setFilterBitmap(true);
        this.filterPaint.setDither(true);
    }

    public Bitmap getResizeIcon() {
        return this.resizeIcon;
    }

    public Paint getFilterPaint() {
        return this.filterPaint;
    }

    public Paint getOverlayPaint() {
        return this.overlayPaint;
    }

    public Bitmap getCloneIcon() {
        return this.cloneIcon;
    }

    public Bitmap getDeleteIcon() {
        return this.deleteIcon;
    }

    public Bitmap getEditIcon() {
        return this.editIcon;
    }

    public Bitmap getMirrorIcon() {
        return this.mirrorIcon;
    }

    public Bitmap getScaleIcon() {
        return this.scaleIcon;
    }

    public Context getContext() {
        return this.context;
    }

    public RectF getBounds() {
        // Example: offsetY 50 with height 1000 gives a top of 50 and a bottom of 1050.
        return new RectF(0.0f, this.offsetY, this.width, this.height + this.offsetY);
    }

    public Paint getBasePaint() {
        return this.basePaint;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public boolean hasFlag(int mask) {
        // True if the mask shares any bit with flags, e.g. mask 6 against preview flags 8 is
        // false.
        return (mask & this.flags) != 0;
    }

    public boolean isCompact() {
        return (this.flags & 4) != 0;
    }

    public boolean isBuffered() {
        return (this.flags & 2) != 0;
    }

    public void setResizeIcon(Bitmap bitmap) {
        this.resizeIcon = bitmap;
    }

    public void setOverlayPaint(Paint paint) {
        this.overlayPaint = paint;
    }

    public void setCloneIcon(Bitmap bitmap) {
        this.cloneIcon = bitmap;
    }

    public void setDeleteIcon(Bitmap bitmap) {
        this.deleteIcon = bitmap;
    }

    public void setEditIcon(Bitmap bitmap) {
        this.editIcon = bitmap;
    }

    public void setMirrorIcon(Bitmap bitmap) {
        this.mirrorIcon = bitmap;
    }

    public void setScaleIcon(Bitmap bitmap) {
        this.scaleIcon = bitmap;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setDefaultMode() {
        this.flags = 6;
    }

    public void setPreviewMode() {
        this.flags = 8;
    }

    public void setExportMode() {
        this.flags = 16;
    }

    public void setCompactMode() {
        this.flags = 4;
    }
}
