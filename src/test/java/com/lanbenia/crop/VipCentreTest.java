/*
 * Runs the VIP centre screen under Robolectric against a local HTTP server that ServerRule starts
 * fresh for each test. A logged-out user sees the plans, and buying opens another screen. After an
 * SMS login, a confirmed purchase reaches the server as one order. Membership turns valid only
 * after the test records a purchase on the server and reopens the screen. Each step that starts
 * background work is followed by settle, so views are read after callbacks have run.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.user.api.PayManager;
import app.user.storage.UserInfoPrefs;
import vip.center.ui.VipCenterFragment;
import vip.center.ui.VipDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class VipCentreTest {
    private static final String PHONE = "13900000002";

    @Rule
    public final ServerRule serverRule = new ServerRule();

    /**
     * Hosts VipCenterFragment in SmartFragmentActivity through the extras naming the fragment
     * class and position, then runs the full setup lifecycle. The test opens a new host after
     * login and after recording a purchase, so the screen loads again with the new state.
     */
    private static SmartFragmentActivity openVipCentre() throws Exception {
        SmartFragmentActivity host = Robolectric.buildActivity(SmartFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SmartFragmentActivity.class)
                        .putExtra("extra_fragment_class_name", VipCenterFragment.class.getName())
                        .putExtra("extra_position", "settings")).setup().get();
        // settle runs 12 rounds of a 100 ms sleep plus 100 ms of main-looper idling, about 1.2
        // seconds, so network callbacks and posted work can finish first.
        Images.settle();
        return host;
    }

    /**
     * The server keeps each code it sends by SMS, so the test reads it back and logs in with an
     * empty password. Settling between the calls gives the send request time to store the code
     * before it is read.
     */
    private void logIn(SmartFragmentActivity host) throws Exception {
        PayManager.sendSmsVerifyCode(host, PHONE, null);
        Images.settle();
        PayManager.login(host, PHONE, "", serverRule.server.smsCode(PHONE), null);
        Images.settle();
    }

    @Test
    public void plansShowAPurchaseMakesAMemberAndANewUserLogsInFirst() throws Exception {
        SmartFragmentActivity host = openVipCentre();
        assertEquals("未登录", ((TextView) host.findViewById(R.id.user_status_text)).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.vip_expire_text).getVisibility());
        RecyclerView plans = host.findViewById(R.id.plan_list);
        assertEquals(2, plans.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // relies on setup having measured and laid out the list.
        assertEquals("¥18.0", ((TextView) plans.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.plan_price_text)).getText().toString());

        // While logged out, the button starts another activity for result, hosting
        // VipDetailFragment, instead of showing the pay dialog.
        host.findViewById(R.id.purchase_button).performClick();
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(VipDetailFragment.class.getName(), login.getStringExtra("extra_fragment_class_name"));

        logIn(host);
        // A new host shows the logged-in state; the button now adds the confirm dialog to the
        // fragment's child manager under the tag payConfirmDialog.
        host = openVipCentre();
        host.findViewById(R.id.purchase_button).performClick();
        Images.settle();
        // SmartFragmentActivity places the hosted fragment in android.R.id.content, so it is
        // looked up there.
        VipCenterFragment vip = (VipCenterFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        DialogFragment confirm = (DialogFragment) vip.getChildFragmentManager().findFragmentByTag("payConfirmDialog");
        confirm.requireView().findViewById(R.id.confirm_button).performClick();
        Images.settle();
        // Confirming sends one recharge request, which the server stores as an order, but no days
        // are granted, so membership is still invalid.
        assertEquals(1, serverRule.server.orders.size());
        assertFalse(UserInfoPrefs.isMembershipValid(host));

        // This call alone adds pay history: 30 days bought now. After reopening, the pay-history
        // query makes membership valid and the expiry line shows the date from UserInfoPrefs.
        serverRule.server.recordPurchase(PHONE, 30);
        host = openVipCentre();
        assertTrue(UserInfoPrefs.isMembershipValid(host));
        TextView expiry = host.findViewById(R.id.vip_expire_text);
        assertEquals(View.VISIBLE, expiry.getVisibility());
        assertTrue(expiry.getText().toString().contains(UserInfoPrefs.getExpireDateText(host)));
    }
}
