package lib.common.module.editview;

import com.lanbenia.crop.R;

/**
 * EditView's corner icons when the layout names none, in the order of the attributes fillBitmap,
 * imageBitmap, maskBitmap, strokeBitmap, textBitmap and canvasBitmap. The scale icon also
 * rotates; the resize icon sets the wrap width.
 */
public final class DefaultBitmaps {
    /**
     * Drawable resource ids, not bitmaps. Keep the six in this order, which follows the attribute
     * order given above.
     */
    public static final int delete = R.drawable.icon_delete;
    public static final int clone = R.drawable.icon_clone;
    public static final int scale = R.drawable.icon_scale;
    public static final int mirror = R.drawable.icon_mirror;
    public static final int edit = R.drawable.icon_edit;
    public static final int resize = R.drawable.icon_resize;
}
