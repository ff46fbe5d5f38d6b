/*
 * Shows a web page taken from the fragment arguments, either a URL in "extra_url" or HTML text in
 * "extra_data". A progress view is visible while each page loads.
 */
package app.privacy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class TermsFragment extends Fragment {
    public WebView webView;
    public View progressView;

    public TermsFragment() {
        super(LayoutIds.webFragmentLayout);
    }

    /**
     * A non-empty URL wins and the HTML text is then ignored. With no arguments, or with both
     * values empty, nothing is loaded.
     */
    public final void loadContent() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String url = bundle.getString("extra_url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            return;
        }
        String data = bundle.getString("extra_data");
        if (!TextUtils.isEmpty(data)) {
            // With a base URL the text is taken as it is, so '#' and '%' in it stay text.
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(WebViewIds.webViewId);
        progressView = view.findViewById(WebViewIds.progressId);
        // The client is set before loadContent runs, so the first page already toggles the
        // progress view: visible on start, gone on finish.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressView.setVisibility(View.GONE);
            }
        });
        WebSettings settings = webView.getSettings();
        // Allows the WebView to load file URLs.
        settings.setAllowFileAccess(true);
        loadContent();
    }
}
