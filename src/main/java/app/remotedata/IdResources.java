/*
 * Copies seven view ids from the app's R class into constants; each value equals the R id of the
 * same view, so either name refers to the same view.
 */
package app.remotedata;

import com.lanbenia.crop.R;

/**
 * Views of the remote data lists and the download dialog.
 */
public final class IdResources {
    public static final int titleText = R.id.title_text;
    public static final int cardView = R.id.card_view;
    public static final int coverImage = R.id.cover_image;
    public static final int vipBadge = R.id.vip_badge;
    public static final int progressIndicator = R.id.progress_indicator;
    public static final int messageText = R.id.message_text;
    public static final int cancelButton = R.id.cancel_button;
}
