/*
 * Shared drawing state for IconOverlay: one anti-aliased Paint, the current EditMode, the crop
 * square's side, and the width and height that bound the overlay.
 */
package app.crop.model;

import android.graphics.Paint;

public class BrushSettings {
    public Paint paint;
    public EditMode mode;
    /**
     * Side length of the crop square, not its radius; getCropRect halves it.
     */
    public float size;
    /**
     * Area that updateGaps keeps the overlay inside; it stays 0 until set.
     */
    public int width;
    public int height;

    public BrushSettings() {
        this.paint = new Paint();
        this.mode = EditMode.CUT;
        this.size = 100;
        this.width = 0;
        this.height = 0;

        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setDither(true);
    }
}
