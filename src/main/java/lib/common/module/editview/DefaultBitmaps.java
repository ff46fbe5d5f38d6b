package lib.common.module.editview;

import com.lanbenia.crop.R;

/**
 * EditView's corner icons when the layout names none: delete (fill), clone (image), scale and
 * rotate (mask), mirror (stroke), edit (text), wrap width (canvas).
 */
public final class DefaultBitmaps {
    public static final int fill = R.drawable.icon_delete;
    public static final int image = R.drawable.icon_clone;
    public static final int mask = R.drawable.icon_scale;
    public static final int stroke = R.drawable.icon_mirror;
    public static final int text = R.drawable.icon_edit;
    public static final int canvas = R.drawable.icon_resize;
}
