package promo.dialog;

import com.lanbenia.crop.R;

public final class StringIds {
    public static final int first;
    public static final int second;
    public static final int feedbackSent = R.string.feedback_sent;
    public static final int feedbackFailed = R.string.feedback_failed;
    public static final int contactRequired = R.string.contact_required;
    public static final int aboutSummary = R.string.about_summary;
    public static final int vipDialogTitle = R.string.vip_dialog_title;
    public static final int vipDialogMessage = R.string.vip_dialog_message;
    public static final int payButton = R.string.pay_button;

    static {
        first = 2132017156;
        second = 2132017157;
    }
}
