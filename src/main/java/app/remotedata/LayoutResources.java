package app.remotedata;

import com.lanbenia.crop.R;

/**
 * Layouts of the remote data lists and the download dialog.
 */
public final class LayoutResources {
    /**
     * Aliases of the app's R layouts, under the names the remote data lists use.
     */
    public static final int categoryItem = R.layout.remote_category_item;
    public static final int titleItem = R.layout.remote_title_item;
    public static final int imageItem = R.layout.remote_image_item;
    public static final int loadingDialog = R.layout.remote_loading_dialog;
}
