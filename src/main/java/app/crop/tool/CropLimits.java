/*
 * Crop edge margin and minimum crop size in pixels, computed by SystemUtils.dpToPx once when the
 * class loads.
 */
package app.crop.tool;

import app.media.SystemUtils;

public class CropLimits {
    public final static int EDGE_MARGIN = SystemUtils.dpToPx(40f);
    public final static int MIN_WIDTH   = SystemUtils.dpToPx(72f);
    public final static int MIN_HEIGHT  = SystemUtils.dpToPx(72f);
}
