/*
 * Drives the account pages hosted by SmartFragmentActivity with VipDetailFragment, whose
 * navigation host shows one page at a time: phone entry, register, login, password reset, personal
 * info and WeChat login. The helpers act on whichever page is current, reached through the nav
 * host, and settle after each tap so the server's answer has moved the navigation on. The first
 * test walks register, logout, a wrong code, login, password-only login, reset, a failing delete
 * and a real delete against the rule's server. The second enables WeChat in the remote pay config
 * and finishes login with a reply built in the test.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseActivity;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterLoginFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterLoginRegisterFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterPersonalInfoFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterRegisterFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterResetPasswordFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterWeChatLoginFragment;
import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.ServerRule;
import com.lanbenia.crop.ui.activity.MainActivity;
import com.lanbenia.crop.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.constants.AppConstants;
import app.privacy.PrivacyConfig;
import app.privacy.PrivacyPolicyHtml;
import app.prefs.PrefsHelper;
import vip.center.ui.VipDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * The server knows this number after registration; smsCode(PHONE) reads the code the server
     * issued for it.
     */
    private static final String PHONE = "13800000001";
    /**
     * Replaced by each openUserCentre() call, so current() always looks at the most recently built
     * host.
     */
    private SmartFragmentActivity host;

    @Rule
    public final ServerRule serverRule = new ServerRule();

    /** Opens the user centre as the settings page does, and returns the page it shows. */
    private Fragment openUserCentre() throws Exception {
        // Each call builds a new host; earlier hosts are left as they are and no longer read.
        host = Robolectric.buildActivity(SmartFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SmartFragmentActivity.class).putExtra("extra_fragment_class_name", VipDetailFragment.class.getName())).setup().get();
        Images.settle();
        return current();
    }

    /**
     * Three levels down: the host's content fragment, its nav_host_fragment child, and that nav
     * host's primary navigation fragment, which is the page on screen.
     */
    private Fragment current() {
        Fragment userCentre = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Fragment navHost = userCentre.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return navHost.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * No settle is needed, as typing sends nothing.
     */
    private void type(int id, String text) {
        ((EditText) current().requireView().findViewById(id)).setText(text);
    }

    /**
     * Settling after the click lets requests and navigation finish before the next check.
     */
    private void tap(int id) throws Exception {
        current().requireView().findViewById(id).performClick();
        Images.settle();
    }

    /**
     * The latest dialog must be an androidx AlertDialog or the cast fails.
     */
    private static void confirmDialog() throws Exception {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Images.settle();
    }

    /** A known phone signs in with its code; the server then asks for the password too. */
    private void logInWith(String password) throws Exception {
        // Both steps press login_button on whichever page is current at the time; the result must
        // be the personal info page.
        type(R.id.verify_code_input, serverRule.server.smsCode(PHONE));
        tap(R.id.login_button);
        type(R.id.password_input, password);
        tap(R.id.login_button);
        assertTrue(current() instanceof UserCenterPersonalInfoFragment);
    }

    private void enterPhone() throws Exception {
        // Each call opens a new host that must start on the phone entry page; next_button then
        // leads to register for an unknown number and to login for a known one, as the test
        // asserts.
        assertTrue(openUserCentre() instanceof UserCenterLoginRegisterFragment);
        type(R.id.phone_number_input, PHONE);
        tap(R.id.next_button);
    }

    @Test
    public void registerLogOutLogInResetAndDelete() throws Exception {
        enterPhone();
        assertTrue(current() instanceof UserCenterRegisterFragment);
        // The code must be requested before smsCode(PHONE) has one to read.
        tap(R.id.send_code_button);
        type(R.id.verify_code_input, serverRule.server.smsCode(PHONE));
        type(R.id.password_input, "first-secret");
        ((CheckBox) current().requireView().findViewById(R.id.agreement_check_box)).setChecked(true);
        tap(R.id.register_submit_button);
        assertTrue(current() instanceof UserCenterPersonalInfoFragment);
        assertEquals(PHONE, ((TextView) current().requireView().findViewById(R.id.phone_number_text)).getText().toString());
        tap(R.id.logout_button);
        confirmDialog();
        // A confirmed logout finishes the host.
        assertTrue(host.isFinishing());

        enterPhone();
        assertTrue(current() instanceof UserCenterLoginFragment);
        tap(R.id.send_code_button);
        // 000000 is not the code issued, so the error appears as a dialog message.
        type(R.id.verify_code_input, "000000");
        tap(R.id.login_button);
        assertEquals("验证码错误", dialogMessage());

        logInWith("first-secret");
        tap(R.id.logout_button);
        confirmDialog();
        // a number that has not passed the check signs in with its password alone
        assertTrue(openUserCentre() instanceof UserCenterLoginRegisterFragment);
        Bundle unchecked = new Bundle();
        unchecked.putString("phone_number", PHONE);
        Navigation.findNavController(host, R.id.nav_host_fragment)
                .navigate(R.id.action_userCenterLoginRegisterFragment_to_userCenterLoginFragment, unchecked);
        // Settling lets the navigation finish before typing into the login page.
        Images.settle();
        type(R.id.password_input, "first-secret");
        tap(R.id.login_button);
        assertTrue(current() instanceof UserCenterPersonalInfoFragment);
        tap(R.id.logout_button);
        confirmDialog();

        enterPhone();
        // On the login page, register_button leads to the password reset page.
        tap(R.id.register_button);
        assertTrue(current() instanceof UserCenterResetPasswordFragment);
        tap(R.id.action_send_code);
        type(R.id.code_edit, serverRule.server.smsCode(PHONE));
        type(R.id.password_edit, "second-secret");
        tap(R.id.action_submit);
        // After the reset the flow returns to login, where the new password works.
        assertTrue(current() instanceof UserCenterLoginFragment);
        logInWith("second-secret");

        // a delete the server fails leaves the screen open, with no loading dialog over it
        String accountUrl = PrivacyConfig.getInstance().accountUrl;
        // PrivacyConfig is a shared singleton, so the saved URL is put back below; left changed,
        // the second delete would also go to the failing path.
        PrivacyConfig.getInstance().accountUrl = serverRule.server.url() + "/gone/";
        tap(R.id.delete_button);
        confirmDialog();
        assertFalse(host.isFinishing());
        // The loading dialog is looked up by tag among the current page's child fragments.
        assertNull(current().getChildFragmentManager().findFragmentByTag("DefaultStyleLoadingDialog"));
        PrivacyConfig.getInstance().accountUrl = accountUrl;

        tap(R.id.delete_button);
        confirmDialog();
        assertTrue(host.isFinishing());
        // A null account confirms the server removed the number.
        assertNull(serverRule.server.account(PHONE));
    }

    @Test
    public void weChatLoginWhenTheRemotePayConfigSupportsIt() throws Exception {
        // pay_config is a JSON string inside the JSON, holding support_wechat_pay true.
        serverRule.server.putConfig("com.lanbenia.crop", "config", 1,
                "{\"pay_config\": \"{\\\"support_wechat_pay\\\": true}\"}");
        // the user consented on an earlier start
        PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), BaseActivity.KEY_PRIVACY_ACCEPTED, true);
        // Starting MainActivity with consent stored fetches the config that makes the user centre
        // open on the WeChat login page.
        Robolectric.buildActivity(MainActivity.class).setup();
        Images.settle();
        assertTrue(openUserCentre() instanceof UserCenterWeChatLoginFragment);
        tap(R.id.action_user_agreement);
        // The agreement link starts an activity with the terms HTML under "extra_data".
        assertEquals(PrivacyPolicyHtml.getTermsOfService(host), shadowOf(host).getNextStartedActivity().getStringExtra("extra_data"));
        tap(R.id.action_wechat);
        // With cb_agree unticked, the WeChat button only shows the agree-terms hint.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hint_agree_terms), dialogMessage());
        ((CheckBox) current().requireView().findViewById(R.id.cb_agree)).setChecked(true);
        tap(R.id.action_wechat);
        // No WeChat app on this machine takes the request; the test answers as WeChat would
        assertEquals("sendReq failed", dialogMessage());
        assertEquals("wx-standin", AppConstants.wechatAppId);

        // The SendAuth response holding a code is written into a bundle and sent with the message
        // extras the SDK reads; WXEntryActivity receiving it leads to the personal info page.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "granted-code";
        Bundle extras = new Bundle();
        answer.toBundle(extras);
        Intent fromWeChat = new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, Build.SDK_INT, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        Images.settle();
        assertTrue(current() instanceof UserCenterPersonalInfoFragment);
        assertEquals("微信用户", ((TextView) current().requireView().findViewById(R.id.nickname_text)).getText().toString());
    }

    /**
     * Reads android.R.id.message of the latest dialog, so it expects a dialog that has that
     * message view.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
