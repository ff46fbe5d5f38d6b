package promo.dialog;

import com.lanbenia.crop.R;

/**
 * Mixes fixed literal ids with R.string references; only the first two are set in the static
 * block.
 */
public final class StringIds {
    public static final int privacySettings;
    public static final int settingsPreferences;
    public static final int feedbackSent = R.string.feedback_sent;
    public static final int feedbackFailed = R.string.feedback_failed;
    public static final int contactRequired = R.string.contact_required;
    public static final int aboutSummary = R.string.about_summary;
    public static final int vipDialogTitle = R.string.vip_dialog_title;
    public static final int vipDialogMessage = R.string.vip_dialog_message;
    public static final int payButton = R.string.pay_button;

    static {
        privacySettings = 2132017156;
        settingsPreferences = 2132017157;
    }
}
