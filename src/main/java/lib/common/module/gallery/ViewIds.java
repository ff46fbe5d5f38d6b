package lib.common.module.gallery;

import com.lanbenia.crop.R;

/**
 * Views of the gallery screen.
 */
public final class ViewIds {
    /**
     * ActivityGalleryBindingBase looks this up, so the gallery layout must contain a view with
     * this id.
     */
    public static final int containerViewId = R.id.container;
}
