/*
 * Opens a separate details page through an intent that names only an action. The intent carries
 * this app's identity, channel, version code, ad platform and remote config address as extras,
 * plus the policy HTML.
 */
package app.privacy;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.ads.AdManagers;

public class PolicyUtils {
    public static void openPrivacyPolicy(FragmentActivity activity) {
        openDetailsPage(activity, "smartapp/smartapp_common_privacy_policy.html");
    }

    /**
     * policyPath and the application context go to PrivacyPolicyHtml.getPrivacyPolicyOr, which
     * produces the policy text sent in "extra_privacy_policy_text".
     */
    public static void openDetailsPage(FragmentActivity activity, String policyPath) {
        // Any exception while building or starting the intent is swallowed, so the call then does
        // nothing; one example is no activity answering the action.
        try {
            Intent intent = new Intent("com.draveto.operation.action.Details");
            intent.putExtra("extra_smartapp_version", "1.1-beta53");
            intent.putExtra("extra_company_name", PrivacyConfig.getInstance().companyName);
            intent.putExtra("extra_package_name", activity.getPackageName());
            intent.putExtra("extra_channel_name", PrivacyConfig.getInstance().defaultChannel);
            intent.putExtra("extra_version_code", AppNames.getVersionCode(activity));
            intent.putExtra("extra_ads_platform", AdManagers.getInstance().getPlatform());
            intent.putExtra("extra_remote_config_url", PrivacyConfig.getInstance().remoteConfigUrl);
            intent.putExtra("extra_privacy_policy_text",
                    PrivacyPolicyHtml.getPrivacyPolicyOr(
                            activity.getApplicationContext(),
                            policyPath));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
