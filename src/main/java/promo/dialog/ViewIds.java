package promo.dialog;

import com.lanbenia.crop.R;

/**
 * Views that the promo, settings and user pages look up.
 */
public final class ViewIds {
    public static final int messageText = R.id.message_text;
    public static final int actionButton = R.id.action_button;
    public static final int dismissButton = R.id.dismiss_button;
}
