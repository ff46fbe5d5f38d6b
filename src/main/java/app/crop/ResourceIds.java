/*
 * Drawable ids for the box bitmap and the cut and erase icons that IconOverlay decodes.
 */
package app.crop;

import com.lanbenia.crop.R;

public final class ResourceIds {
    public static final int ICON_BOX   = R.drawable.image_crop_box;
    public static final int ICON_CUT   = R.drawable.image_crop_icon;
    public static final int ICON_ERASE = R.drawable.image_erase_icon;
}
