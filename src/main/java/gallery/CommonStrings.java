package gallery;

import com.lanbenia.crop.R;

/**
 * Texts of the gallery.
 */
public final class CommonStrings {
    /**
     * A resource id, not the text itself; resolve it with getString.
     */
    public static final int common_permissions_not_ready = R.string.common_permissions_not_ready;
}
