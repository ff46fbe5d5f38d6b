// Stand-in for the ad service, which is not rebuilt here: no ad network is called. A banner adds
// nothing to its slot, a popup calls back at once, and a reward ad that is shown grants its
// reward. The app reaches it under app.ads, app.shared.core.ads and app.smart.sdk.ads alike.
package app.ads;

import android.view.View;

public class AdManager {

    /** Answers an ad request: true when the ad could show, or its reward was granted. */
    public interface Callback {
        void onResult(boolean success);
    }

    public String getPlatform() {
        return "none";
    }

    public void init() {
    }

    public void attach(Object host) {
    }

    public void bindDialog(Object dialog) {
    }

    public void detach() {
    }

    public void release() {
    }

    public void setPersonalizedAds(boolean enabled) {
    }

    public void showBanner(String position, View container) {
    }

    public void loadBanner(View container) {
    }

    public void preloadPopup(String position) {
    }

    public void preloadPopupAd(String position) {
    }

    public void showPopup(String position, Callback callback) {
        callback.onResult(false);
    }

    public void showPopupAd(String position, Callback callback) {
        callback.onResult(false);
    }

    public boolean isRewardReady(String position) {
        return AdManagers.isAdEnabled();
    }

    public void loadRewardAd(String position, Callback callback) {
        callback.onResult(isRewardReady(position));
    }

    public void showRewardAd(String position, Callback callback) {
        callback.onResult(true);
    }
}
