/*
 * Holds the gallery module's layout resource ids as constants, so gallery code can name each
 * screen, fragment and list row through this class; FragmentGalleryAlbumListBinding.inflate takes
 * its layout from here.
 */
package lib.common.module.gallery;

import com.lanbenia.crop.R;

/**
 * The gallery's layouts, as DataBinderMapperImpl maps them to their bindings.
 */
public final class LayoutIds {
    public static final int activityGallery = R.layout.activity_gallery;
    public static final int fragmentGalleryAlbumDetails = R.layout.fragment_gallery_album_details;
    public static final int fragmentGalleryAlbumList = R.layout.fragment_gallery_album_list;
    public static final int fragmentGalleryHome = R.layout.fragment_gallery_home;
    public static final int fragmentGalleryMediaList = R.layout.fragment_gallery_media_list;
    public static final int fragmentGallerySelectedList = R.layout.fragment_gallery_selected_list;
    /**
     * The five list-item layouts are the row types of the gallery lists: album, camera tile, date
     * header, image and selected image.
     */
    public static final int listItemGalleryAlbum = R.layout.list_item_gallery_album;
    public static final int listItemGalleryCamera = R.layout.list_item_gallery_camera;
    public static final int listItemGalleryDate = R.layout.list_item_gallery_date;
    public static final int listItemGalleryImage = R.layout.list_item_gallery_image;
    public static final int listItemGallerySelectedImage = R.layout.list_item_gallery_selected_image;
}
