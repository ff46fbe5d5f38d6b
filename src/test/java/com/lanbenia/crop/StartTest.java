/*
 * Checks the first start of MainActivity: the consent dialog tagged "privacyDialog" appears before
 * any config request, its policy link opens the policy HTML, and accepting starts analytics, makes
 * one config request and one report, and shows the three crop buttons. A second start after
 * consent shows no dialog. Declining instead finishes the activity with nothing sent to the
 * server; consentDialog() is the tag lookup both tests share.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.ServerRule;
import com.lanbenia.crop.ui.activity.MainActivity;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.privacy.PrivacyPolicyHtml;
import promo.dialog.PrivacyDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own ServerRule and
     * server.
     */
    @Rule
    public final ServerRule serverRule = new ServerRule();

    /**
     * Returns null once the dialog has been removed, which the assertNull checks rely on.
     */
    static Fragment consentDialog(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("privacyDialog");
    }

    @Test
    public void firstStartAsksForConsentOnceThenShowsTheHomeScreen() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper commits the pending transaction that adds the consent dialog.
        shadowOf(Looper.getMainLooper()).idle();
        PrivacyDialog dialog = (PrivacyDialog) consentDialog(home);
        assertNotNull(dialog);
        // Before consent the app has made no config request.
        assertTrue(serverRule.server.configRequests.isEmpty());
        // the privacy policy label opens the privacy policy
        TextView message = dialog.requireView().findViewById(R.id.message_text);
        Spanned text = (Spanned) message.getText();
        // indexOf gives the label's start in the message; were the label missing it would be -1,
        // getSpans would find nothing and the [0] would throw.
        int label = text.toString().indexOf(home.getString(R.string.privacy_policy_label));
        text.getSpans(label, label + 1, ClickableSpan.class)[0].onClick(message);
        // The started activity must carry in "extra_data" exactly the HTML
        // PrivacyPolicyHtml.getPrivacyPolicy builds.
        assertEquals(PrivacyPolicyHtml.getPrivacyPolicy(home), shadowOf(home).getNextStartedActivity().getStringExtra("extra_data"));
        // action_button accepts; settling lets the work consent starts finish before the checks.
        dialog.requireView().findViewById(R.id.action_button).performClick();
        Images.settle();
        assertNull(consentDialog(home));
        // consent starts analytics and fetches the remote config; the server has none, so it is told
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream().noneMatch(log -> log.type == Log.ERROR));
        assertTrue(UMConfigure.getInitStatus());
        // Exactly one request and one report, so consent triggers a single fetch.
        assertEquals(1, serverRule.server.configRequests.size());
        assertEquals(1, serverRule.server.configReports.size());
        assertFalse(home.isFinishing());
        for (int id : new int[]{R.id.btn_standard_crop, R.id.btn_path_crop, R.id.btn_brush_crop}) {
            assertTrue(home.findViewById(id).getVisibility() == View.VISIBLE);
        }

        // A second start in the same test reads the consent stored by the first and shows no
        // dialog.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(consentDialog(again));
    }

    @Test
    public void declineClosesTheAppAndSendsNothing() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((PrivacyDialog) consentDialog(home)).requireView().findViewById(R.id.dismiss_button).performClick();
        // dismiss_button declines; after settling the activity is finishing.
        Images.settle();
        assertTrue(home.isFinishing());
        // Neither a config request nor a report reaches the server after a decline.
        assertTrue(serverRule.server.configRequests.isEmpty());
        assertTrue(serverRule.server.configReports.isEmpty());
    }
}
