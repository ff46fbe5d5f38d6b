package promo.dialog;

import com.lanbenia.crop.R;

/**
 * Layouts of the promo, settings and user pages.
 */
public final class LayoutIds {
    public static final int privacyDialog = R.layout.dialog_privacy;
}
