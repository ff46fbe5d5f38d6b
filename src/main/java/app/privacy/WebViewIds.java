/*
 * View ids for the header, progress indicator and WebView in the web layouts.
 */
package app.privacy;

import com.lanbenia.crop.R;

public final class WebViewIds {
    public static final int headerId = R.id.headerId;
    public static final int progressId = R.id.progressId;
    public static final int webViewId = R.id.webViewId;
}
