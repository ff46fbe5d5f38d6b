package com.lanbenia.crop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanbenia.crop.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import promo.dialog.PrivacyDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Fragment consentDialog(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("privacyDialog");
    }

    @Test
    public void firstStartAsksForConsentOnceThenShowsTheHomeScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PrivacyDialog dialog = (PrivacyDialog) consentDialog(home);
        assertNotNull(dialog);
        dialog.requireView().findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(consentDialog(home));
        assertFalse(home.isFinishing());
        for (int id : new int[]{R.id.btn_standard_crop, R.id.btn_path_crop, R.id.btn_brush_crop}) {
            assertTrue(home.findViewById(id).getVisibility() == View.VISIBLE);
        }

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(consentDialog(again));
    }

    @Test
    public void declineClosesTheApp() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((PrivacyDialog) consentDialog(home)).requireView().findViewById(R.id.dismiss_button).performClick();
        assertTrue(home.isFinishing());
    }
}
