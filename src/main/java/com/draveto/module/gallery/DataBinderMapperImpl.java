/*
 * Resolves data binding classes for eleven gallery layouts. idToBrId turns a layout resource id
 * into a local constant from 1 to 11. getDataBinder checks the root view's tag against the one
 * expected string for that layout before constructing the binding. getLayoutId maps a tag back to
 * its layout id through LayoutIdMap. Unknown layout ids and tags give null or 0, while a known
 * layout with a missing or different tag throws. collectDependencies lists the androidx base
 * adapters mapper as its one other mapper.
 */
package com.draveto.module.gallery;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import lib.common.module.gallery.LayoutIds;
import app.ui.databinding.ActivityGalleryBinding;
import app.ui.databinding.CheckableItemBindingImpl;
import app.ui.databinding.FragmentGalleryAlbumDetailsBinding;
import lib.common.module.gallery.databinding.FragmentGalleryAlbumListBinding;
import app.ui.databinding.FragmentGalleryHomeBinding;
import app.ui.databinding.FragmentGalleryMediaListBinding;
import app.ui.databinding.FragmentGallerySelectedListBinding;
import app.ui.databinding.PhotoInfoBindingImpl;
import app.ui.databinding.SelectableItemBindingImpl;
import app.ui.databinding.ThumbnailBindingImpl;
import app.ui.databinding.TitleBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local constants start at 1 because SparseIntArray.get returns 0 for an absent key, so 0
     * marks a layout this mapper does not know.
     */
    private static final int LAYOUT_ACTIVITYGALLERY = 1;

    private static final int LAYOUT_FRAGMENTGALLERYALBUMDETAILS = 2;

    private static final int LAYOUT_FRAGMENTGALLERYALBUMLIST = 3;

    private static final int LAYOUT_FRAGMENTGALLERYHOME = 4;

    private static final int LAYOUT_FRAGMENTGALLERYMEDIALIST = 5;

    private static final int LAYOUT_FRAGMENTGALLERYSELECTEDLIST = 6;

    private static final int LAYOUT_LISTITEMGALLERYALBUM = 7;

    private static final int LAYOUT_LISTITEMGALLERYCAMERA = 8;

    private static final int LAYOUT_LISTITEMGALLERYDATE = 9;

    private static final int LAYOUT_LISTITEMGALLERYIMAGE = 10;

    private static final int LAYOUT_LISTITEMGALLERYSELECTEDIMAGE = 11;

    /**
     * Keys are layout resource ids from LayoutIds and values are the local constants above; it is
     * sized for the eleven entries the static block adds.
     */
    public static final SparseIntArray idToBrId = new SparseIntArray(11);

    static {
        idToBrId.put(LayoutIds.activityGallery, LAYOUT_ACTIVITYGALLERY);
        idToBrId.put(LayoutIds.fragmentGalleryAlbumDetails, LAYOUT_FRAGMENTGALLERYALBUMDETAILS);
        idToBrId.put(LayoutIds.fragmentGalleryAlbumList, LAYOUT_FRAGMENTGALLERYALBUMLIST);
        idToBrId.put(LayoutIds.fragmentGalleryHome, LAYOUT_FRAGMENTGALLERYHOME);
        idToBrId.put(LayoutIds.fragmentGalleryMediaList, LAYOUT_FRAGMENTGALLERYMEDIALIST);
        idToBrId.put(LayoutIds.fragmentGallerySelectedList, LAYOUT_FRAGMENTGALLERYSELECTEDLIST);
        idToBrId.put(LayoutIds.listItemGalleryAlbum, LAYOUT_LISTITEMGALLERYALBUM);
        idToBrId.put(LayoutIds.listItemGalleryCamera, LAYOUT_LISTITEMGALLERYCAMERA);
        idToBrId.put(LayoutIds.listItemGalleryDate, LAYOUT_LISTITEMGALLERYDATE);
        idToBrId.put(LayoutIds.listItemGalleryImage, LAYOUT_LISTITEMGALLERYIMAGE);
        idToBrId.put(LayoutIds.listItemGallerySelectedImage, LAYOUT_LISTITEMGALLERYSELECTEDIMAGE);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Sized for its one entry, the androidx base adapters mapper.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An id not in idToBrId gives 0, skips the switch and returns null.
        int localizedLayoutId = idToBrId.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout always requires a tagged root; an untagged one throws before any tag
            // comparison.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts exactly one tag string and otherwise throws
            // IllegalArgumentException naming the layout and the tag received. For example, the
            // root for activity_gallery must carry layout/activity_gallery_0.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYGALLERY: {
                    if ("layout/activity_gallery_0".equals(tag)) {
                        return new ActivityGalleryBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_gallery is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTGALLERYALBUMDETAILS: {
                    if ("layout/fragment_gallery_album_details_0".equals(tag)) {
                        return new FragmentGalleryAlbumDetailsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_gallery_album_details is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTGALLERYALBUMLIST: {
                    if ("layout/fragment_gallery_album_list_0".equals(tag)) {
                        return new FragmentGalleryAlbumListBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_gallery_album_list is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTGALLERYHOME: {
                    if ("layout/fragment_gallery_home_0".equals(tag)) {
                        return new FragmentGalleryHomeBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_gallery_home is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTGALLERYMEDIALIST: {
                    if ("layout/fragment_gallery_media_list_0".equals(tag)) {
                        return new FragmentGalleryMediaListBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_gallery_media_list is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTGALLERYSELECTEDLIST: {
                    if ("layout/fragment_gallery_selected_list_0".equals(tag)) {
                        return new FragmentGallerySelectedListBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_gallery_selected_list is invalid. Received: " + tag);
                }
                // From here on, binding class names differ from layout names. The album item
                // builds PhotoInfoBindingImpl, camera builds ThumbnailBindingImpl, date builds
                // TitleBindingImpl, image builds SelectableItemBindingImpl and selected image
                // builds CheckableItemBindingImpl.
                case  LAYOUT_LISTITEMGALLERYALBUM: {
                    if ("layout/list_item_gallery_album_0".equals(tag)) {
                        return new PhotoInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for list_item_gallery_album is invalid. Received: " + tag);
                }
                case  LAYOUT_LISTITEMGALLERYCAMERA: {
                    if ("layout/list_item_gallery_camera_0".equals(tag)) {
                        return new ThumbnailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for list_item_gallery_camera is invalid. Received: " + tag);
                }
                case  LAYOUT_LISTITEMGALLERYDATE: {
                    if ("layout/list_item_gallery_date_0".equals(tag)) {
                        return new TitleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for list_item_gallery_date is invalid. Received: " + tag);
                }
                case  LAYOUT_LISTITEMGALLERYIMAGE: {
                    if ("layout/list_item_gallery_image_0".equals(tag)) {
                        return new SelectableItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for list_item_gallery_image is invalid. Received: " + tag);
                }
                case  LAYOUT_LISTITEMGALLERYSELECTEDIMAGE: {
                    if ("layout/list_item_gallery_selected_image_0".equals(tag)) {
                        return new CheckableItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for list_item_gallery_selected_image is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and any tag missing from LayoutIdMap both give 0.
        if (tag == null) {
            return 0;
        }
        // Example: layout/fragment_gallery_home_0 gives LayoutIds.fragmentGalleryHome, which
        // idToBrId maps to 4.
        Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
                                         int layoutId) {
        // Null or empty input gives null.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = idToBrId.get(layoutId);
        // Only the first view's tag is checked. A known layout whose first view is untagged
        // throws, and every other path returns null, so no binding is built from multiple views.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Ids outside 0 to 3 give null, as SparseArray.get does for absent keys.
        return BrIdNames.names.get(localId);
    }

    /**
     * Names for binding variable ids 0 to 3, read by convertBrIdToString.
     */
    public static class BrIdNames {
        public static final SparseArray<String> names = new SparseArray<String>(4);

        static {
            names.put(0, "_all");
            names.put(1, "listener");
            names.put(2, "fragment");
            names.put(3, "item");
        }
    }

    /**
     * Maps tag strings to layout ids, the inverse of the tag checks in getDataBinder. The same
     * eleven strings appear in both places, so renaming a layout tag means changing it in both.
     */
    public static class LayoutIdMap {
        public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(11);

        static {
            layoutIds.put("layout/activity_gallery_0", LayoutIds.activityGallery);
            layoutIds.put("layout/fragment_gallery_album_details_0", LayoutIds.fragmentGalleryAlbumDetails);
            layoutIds.put("layout/fragment_gallery_album_list_0", LayoutIds.fragmentGalleryAlbumList);
            layoutIds.put("layout/fragment_gallery_home_0", LayoutIds.fragmentGalleryHome);
            layoutIds.put("layout/fragment_gallery_media_list_0", LayoutIds.fragmentGalleryMediaList);
            layoutIds.put("layout/fragment_gallery_selected_list_0", LayoutIds.fragmentGallerySelectedList);
            layoutIds.put("layout/list_item_gallery_album_0", LayoutIds.listItemGalleryAlbum);
            layoutIds.put("layout/list_item_gallery_camera_0", LayoutIds.listItemGalleryCamera);
            layoutIds.put("layout/list_item_gallery_date_0", LayoutIds.listItemGalleryDate);
            layoutIds.put("layout/list_item_gallery_image_0", LayoutIds.listItemGalleryImage);
            layoutIds.put("layout/list_item_gallery_selected_image_0", LayoutIds.listItemGallerySelectedImage);
        }
    }
}
