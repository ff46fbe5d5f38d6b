package promo.dialog;

import com.lanbenia.crop.R;

/**
 * Texts of the promo, settings and user pages.
 */
public final class TextIds {
    public static final int privacyPolicyLabel = R.string.privacy_policy_label;
    public static final int termsLabel = R.string.terms_label;
    public static final int privacyFormat = R.string.privacy_format;
}
