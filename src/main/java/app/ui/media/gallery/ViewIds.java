package app.ui.media.gallery;

import com.lanbenia.crop.R;

/**
 * Views of the gallery's list rows.
 */
public final class ViewIds {
    /**
     * Aliases of the app's R ids used in the gallery rows.
     */
    public static final int icon = R.id.icon;
    public static final int checkIcon = R.id.check_icon;
    public static final int selectedView = R.id.selected_view;
}
