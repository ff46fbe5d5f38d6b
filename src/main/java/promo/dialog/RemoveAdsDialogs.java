/*
 * Shows the remove-ads dialog and decides whether it should be offered at all.
 */
package promo.dialog;

import androidx.fragment.app.FragmentActivity;

import app.prefs.PrefsHelper;
import app.user.storage.PayConfig;
import app.user.storage.UserInfoPrefs;

public class RemoveAdsDialogs {
    public interface RemoveAdsCallback {
        void onResult(boolean result);
    }

    /**
     * A null callback is allowed; the dialog result is then dropped.
     */
    public static void showRemoveAdsDialog(FragmentActivity activity, RemoveAdsCallback callback) {
        RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog();
        removeAdsDialog.setListener(result -> {
            if (callback != null) {
                callback.onResult(result);
            }
        });
        removeAdsDialog.show(activity.getSupportFragmentManager(), "removeAdsDialog");
    }

    /**
     * All three must hold: the "ads_enabled" preference is true (true when unset), there is no
     * valid membership, and the pay config has a "remove_ads" product.
     */
    public static boolean shouldShowRemoveAds(FragmentActivity activity) {
        return PrefsHelper.getBooleanPref(
                activity, "ads_enabled", true) && !UserInfoPrefs.isMembershipValid(activity)
                && (new PayConfig(activity).hasProduct("remove_ads"));
    }
}
