package app.ui.media.gallery;

import com.lanbenia.crop.R;

/**
 * The gallery's list rows, by the binding that inflates each.
 */
public final class LayoutIds {
    /**
     * Names follow the bindings, not the layouts: thumbnail is the camera tile and title is the
     * date header.
     */
    public static final int album_item = R.layout.list_item_gallery_album;
    public static final int thumbnail = R.layout.list_item_gallery_camera;
    public static final int title = R.layout.list_item_gallery_date;
    public static final int selectable_item = R.layout.list_item_gallery_image;
    public static final int checkable_item = R.layout.list_item_gallery_selected_image;
}
