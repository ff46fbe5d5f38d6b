/*
 * Starts the app's secondary screens. Every open method starts the same host activity with an
 * explicit intent, naming the fragment class to show in "extra_fragment_class_name". The three
 * text pages also put HTML from PrivacyPolicyHtml into "extra_data" for TermsFragment. The class
 * also opens the store listing and answers two feature checks used by the settings screen.
 */
package promo.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.draveto.module.smartapp.base.SmartFragmentActivity;

import app.privacy.PrivacyPolicyHtml;
import app.privacy.TermsFragment;
import app.user.storage.PayConfig;
import vip.center.ui.VipCenterFragment;
import vip.center.ui.VipDetailFragment;

public class PageNavigator {
    private static final String TAG = "DefaultStylePageUtils";

    public static void openAppInfo(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", AppInfoFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void openFeedback(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", FeedbackFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void openAppDetail(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", AppDetailFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * The privacy, terms and contract pages differ only in which PrivacyPolicyHtml text is passed.
     * No "extra_url" is set, so the text is meant to be rendered as HTML.
     */
    public static void openPrivacyText(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", TermsFragment.class.getName());
        intent.putExtra("extra_data", PrivacyPolicyHtml.getPrivacyPolicy(activity.getApplicationContext()));
        activity.startActivity(intent);
    }

    public static void openTermsText(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", TermsFragment.class.getName());
        intent.putExtra("extra_data", PrivacyPolicyHtml.getTermsOfService(activity.getApplicationContext()));
        activity.startActivity(intent);
    }

    public static void openVipContractText(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", TermsFragment.class.getName());
        intent.putExtra("extra_data", PrivacyPolicyHtml.getVipContract(activity.getApplicationContext()));
        activity.startActivity(intent);
    }

    public static void openSettings(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", SettingsFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * The user center shows VipDetailFragment, while the vip center shows VipCenterFragment.
     */
    public static void openUserCenter(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", VipDetailFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void openVipCenter(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", VipCenterFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * Opens the store listing for this package with a market URI. If no app handles it or starting
     * fails, the error is logged and nothing else happens.
     */
    public static void gotoMarket(Activity activity) {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK launches the store screen as a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "gotoMarket failed", e);
        }
    }

    /**
     * True when the pay config lists any product; otherwise the settings screen removes its vip
     * center entry.
     */
    public static boolean hasVip(Context context) {
        return new PayConfig(context).hasProducts();
    }

    /**
     * Returns true for any context, so the settings screen keeps the user center entry whenever
     * its XML defines it.
     */
    public static boolean isUserCenterEnabled(Context context) {
        return true;
    }
}
