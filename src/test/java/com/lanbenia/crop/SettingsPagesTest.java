/*
 * Drives the settings area under Robolectric: with consent already stored and the rule's server
 * holding a remote config, the home screen starts, its entry opens the settings page, and each
 * preference is clicked to check the page or action it leads to. page() asserts that an intent
 * targets SmartFragmentActivity and names the expected fragment class in
 * "extra_fragment_class_name", then builds that host and returns the fragment it placed in
 * android.R.id.content. click() finds the preference list inside a page, clicks one key and
 * returns the next activity the click started. A second test checks that feedback is refused
 * without a contact and reaches the server once one is given.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.draveto.module.smartapp.base.BaseActivity;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.ServerRule;
import com.lanbenia.crop.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.PrefsHelper;
import app.privacy.PrivacyConfig;
import app.remoteconfig.RemoteConfig;
import promo.dialog.AppInfoFragment;
import promo.dialog.FeedbackFragment;
import promo.dialog.SettingsFragment;
import promo.dialog.SettingsPage;
import vip.center.ui.VipDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own ServerRule and
     * server.
     */
    @Rule
    public final ServerRule serverRule = new ServerRule();

    /**
     * The two asserts make a wrong navigation fail with a clear message before type.cast runs;
     * setup() takes the host through create, start and resume so the fragment is attached before
     * it is looked up.
     */
    private static <T extends Fragment> T page(Intent intent, Class<T> type) {
        assertEquals(SmartFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type.getName(), intent.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity host = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        return type.cast(host.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    /**
     * Assumes the page's first child fragment is the PreferenceFragmentCompat; an unknown key
     * makes findPreference return null and the click throw. getNextStartedActivity takes the next
     * unread started intent, or null when the click started none, as the remove_ads check relies
     * on.
     */
    private static Intent click(Fragment page, String key) {
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) page.getChildFragmentManager().getFragments().get(0);
        preferences.findPreference(key).performClick();
        return shadowOf(page.requireActivity()).getNextStartedActivity();
    }

    @Test
    public void homeFetchesRemoteConfigAndOpensTheSettingsPages() throws Exception {
        // The config is stored for the app's package with version 1, and ads_config is itself a
        // JSON string inside the JSON, so the read below must give back the inner text "{}".
        serverRule.server.putConfig("com.lanbenia.crop", "config", 1, "{\"ads_config\": \"{}\"}");
        // the user consented on an earlier start
        PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), BaseActivity.KEY_PRIVACY_ACCEPTED, true);
        // Because consent is already stored, setup() goes past the consent step; Images.settle()
        // runs before the config is read so the fetch the start queued can finish.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Images.settle();
        assertEquals("{}", RemoteConfig.getRemoteString(home, "ads_config"));

        // The privacy_policy view on the home screen opens the settings page, not the policy.
        home.findViewById(R.id.privacy_policy).performClick();
        // The same settings fragment serves every click below; each started intent gets its own
        // host from page(), leaving settings in place.
        SettingsFragment settings = page(shadowOf(home).getNextStartedActivity(), SettingsFragment.class);
        page(click(settings, "user_center"), VipDetailFragment.class);
        page(click(settings, "feedback"), FeedbackFragment.class);
        page(click(settings, "about"), AppInfoFragment.class);
        page(click(settings, "vip_center"), vip.center.ui.VipCenterFragment.class);
        // remove_ads starts no activity; it shows a dialog fragment tagged "removeAdsDialog",
        // which can only be found after the main looper is idled to commit it.
        assertNull(click(settings, "remove_ads"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment removeAds = (androidx.fragment.app.DialogFragment)
                settings.requireActivity().getSupportFragmentManager().findFragmentByTag("removeAdsDialog");
        // The dialog's button starts the VIP centre for a result, so it is read from the
        // for-result queue rather than getNextStartedActivity.
        removeAds.requireView().findViewById(R.id.action_button).performClick();
        assertEquals(vip.center.ui.VipCenterFragment.class.getName(), shadowOf(settings.requireActivity())
                .getNextStartedActivityForResult().intent.getStringExtra("extra_fragment_class_name"));
        // Only the action of the rate_us intent is checked, not its target.
        assertEquals(Intent.ACTION_VIEW, click(settings, "rate_us").getAction());

        // privacy_settings opens a nested SettingsPage, which click() can work on like the
        // settings page.
        SettingsPage privacy = page(click(settings, "privacy_settings"), SettingsPage.class);
        // The policy intent is built into its own host, and the HTML its web view received must
        // contain the company name from PrivacyConfig.
        TermsFragmentHost policy = new TermsFragmentHost(click(privacy, "privacy_policy"));
        assertTrue(policy.html().contains(PrivacyConfig.getInstance().companyName));
    }

    @Test
    public void feedbackSendsTextAndContactAndNeedsAContact() throws Exception {
        // The feedback page is opened directly, without going through settings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartFragmentActivity.class)
                .putExtra("extra_fragment_class_name", FeedbackFragment.class.getName());
        FeedbackFragment feedback = page(intent, FeedbackFragment.class);
        ((EditText) feedback.requireView().findViewById(R.id.content_input)).setText("裁剪后边缘有白线");
        // With text but no contact, confirming shows a dialog and the server records no feedback.
        feedback.requireView().findViewById(R.id.confirm_button).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(0, serverRule.server.feedbacks.size());

        ((EditText) feedback.requireView().findViewById(R.id.contact_input)).setText("user@mail.example");
        // Once the contact is filled in, the one feedback the server records carries the text as
        // report_text and the contact as user_contact.
        feedback.requireView().findViewById(R.id.confirm_button).performClick();
        Images.settle();
        assertEquals(1, serverRule.server.feedbacks.size());
        assertEquals("裁剪后边缘有白线", serverRule.server.feedbacks.get(0).get("report_text"));
        assertEquals("user@mail.example", serverRule.server.feedbacks.get(0).get("user_contact"));
    }

    /** The policy page, hosted as the app hosts it, and the HTML its web view was given. */
    static class TermsFragmentHost {
        /**
         * The activity built from the policy intent, kept so html() can find its web view.
         */
        final Activity host;

        TermsFragmentHost(Intent intent) {
            host = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        }

        /**
         * Reads the data of the last loadDataWithBaseURL call the web view's shadow recorded; HTML
         * loaded any other way is not seen here.
         */
        String html() {
            WebView webView = host.findViewById(R.id.webViewId);
            return shadowOf(webView).getLastLoadDataWithBaseURL().data;
        }
    }
}
