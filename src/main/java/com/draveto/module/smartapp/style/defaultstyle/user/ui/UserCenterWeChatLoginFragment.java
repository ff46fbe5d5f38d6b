/*
 * Runs WeChat login. When the user taps the WeChat button and has accepted the terms, the fragment
 * fetches the WeChat config through PayManager. It stores and registers the returned app id, then
 * sends a SendAuth request to WeChat. WeChat answers through the entry activity, which broadcasts
 * the auth code back here. The receiver passes that code to loginWithWeChatCode, which calls
 * PayManager.wechatLogin. The result either closes the host activity or navigates to the user info
 * screen, depending on an extra on the activity's intent. The static usedLoginCodes list is shared
 * by every instance in the process, so a code that has already logged in is not sent again.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.privacy.BasePrivacyFragment;
import promo.dialog.PageNavigator;
import app.crop.dialog.LoadingDialog;
import lib.smart.app.module.style.defaults.ViewIds;
import promo.dialog.LayoutIds;
import promo.dialog.TextIds;
import app.user.api.AppInfoResponse;
import app.user.api.PayManager;
import app.user.api.WechatLoginResult;
import app.constants.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat login fragment.
 */
public class UserCenterWeChatLoginFragment extends BasePrivacyFragment {

    // Login codes that have already been used for a successful login.
    public static final List<String> usedLoginCodes = new ArrayList<>();

    /**
     * Kept in a field so that onDestroyView unregisters exactly the instance that was registered.
     */
    public BroadcastReceiver loginStatusReceiver;

    public UserCenterWeChatLoginFragment() {
        super(LayoutIds.fragment_user_center_wechat_login);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listen for the login-status-change.
        loginStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String loginCode = intent.getStringExtra("extra_wechat_login_code");
                if (!TextUtils.isEmpty(loginCode)) {
                    loginWithWeChatCode(loginCode);
                }
            }
        };
        // The receiver is registered here and removed in onDestroyView, so a code broadcast while
        // this fragment has no view is not handled.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                loginStatusReceiver, new IntentFilter("com.draveto.module.smartapp.ACTION_WECHAT_LOGIN_STATUS_CHANGED")
        );

        // Account login
        {
            TextView textView = view.findViewById(ViewIds.action_account_login);
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
            textView.setOnClickListener(this::onAccountLoginClick);
        }

        // Wechat login
        CheckBox agreeCheckbox = view.findViewById(ViewIds.cb_agree);
        view.findViewById(ViewIds.action_user_agreement).setOnClickListener(this::onUserAgreementClick);
        view.findViewById(ViewIds.action_privacy).setOnClickListener(this::onPrivacyClick);
        // The lambda captures the checkbox, so its checked state is read at the moment of the
        // click.
        view.findViewById(ViewIds.action_wechat).setOnClickListener((v) -> onWeChatLoginClick(agreeCheckbox, v));
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before onViewCreated reached the receiver
        // assignment.
        if (loginStatusReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(loginStatusReceiver);
        }
        super.onDestroyView();
    }

    ////////////////////////////////////////////////////////////////////
    // Event-callbacks, the methods marked by onXXX are the event-callback methods.
    ////////////////////////////////////////////////////////////////////

    // Called when user clicks 'account-login'.
    private void onAccountLoginClick(View view) {
        Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                .navigate(ViewIds.user_center_account_login_fragment);
    }

    // Called when user clicks 'user-agreement'.
    private void onUserAgreementClick(View view) {
        PageNavigator.openTermsText(requireActivity());
    }

    // Called when user clicks 'privacy-agreement'.
    private void onPrivacyClick(View view) {
        PageNavigator.openPrivacyText(requireActivity());
    }

    // Called when get WeChat-Login config.
    private void onWeChatConfigFetched(LoadingDialog dialog, boolean success, AppInfoResponse response) {
        // The dialog is dismissed before any outcome; on failure the method only returns, with no
        // message shown.
        dialog.dismiss();

        if (success) {
            // The app id must be stored before sendReq, because WXEntryActivity registers with
            // AppConstants.wechatAppId when WeChat calls back.
            AppConstants.wechatAppId = response.appId;

            IWXAPI wxApi = WXAPIFactory.createWXAPI(requireContext(), null);
            wxApi.registerApp(response.appId);

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            // A false result means the request was not handed to WeChat, so no callback broadcast
            // will follow; the alert tells the user.
            if (!wxApi.sendReq(req)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage("sendReq failed")
                        .setPositiveButton(android.R.string.ok, (dialog2, which) -> {
                        })
                        .create().show();
                return;
            }
        }
    }

    // Called when user clicks 'wechat-login'.
    private void onWeChatLoginClick(CheckBox agreeAll, View view) {
        // Check if user agree.
        if (!agreeAll.isChecked()) {
            // The terms check runs before the loading dialog and the config request, so nothing
            // goes to the network without consent.
            new AlertDialog.Builder(requireActivity())
                    .setMessage(TextIds.hint_agree_terms)
                    .setPositiveButton(android.R.string.ok, (dialog2, which) -> {
                    })
                    .create().show();
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        // If user has agreed, fetch wx-config at first
        PayManager.queryWechatConfig(
                requireActivity(),
                (success, response) -> onWeChatConfigFetched(loadingDialog, success, response)
        );
    }

    // Called when login is finished.
    private void onLoginResult(LoadingDialog dialog, String loginCode, boolean success, WechatLoginResult response) {
        dialog.dismiss();
        if (success) {
            // The code is recorded only after a successful login, so a failed code is not blocked
            // if it arrives again.
            usedLoginCodes.add(loginCode);

            // The mode comes from the host activity's intent and defaults to 1: mode 2 returns
            // RESULT_OK with extra_is_login set to true and finishes, mode 3 finishes with no
            // result, and any other value, such as 1, navigates to user info.
            int mode = requireActivity().getIntent().getIntExtra("extra_mode", 1);
            if (mode == 2) {
                requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("extra_is_login", true));
                requireActivity().finish();
                return;
            } else if (mode == 3) {
                requireActivity().finish();
                return;
            } else {
                Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                        .navigate(ViewIds.user_center_user_info_fragment);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////
    // The methods include core logic.
    // Generally,
    // Business related logics are here.
    ////////////////////////////////////////////////////////////////////

    public final void loginWithWeChatCode(String loginCode) {
        // This guard drops a code that has already been used, for example one broadcast again to a
        // new fragment instance, because the static list outlives each fragment.
        if (usedLoginCodes.contains(loginCode)) {
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        // The code is passed to the callback so that onLoginResult can add it to usedLoginCodes
        // after a successful login.
        PayManager.wechatLogin(
                requireActivity(),
                loginCode,
                (success, response) -> onLoginResult(loadingDialog, loginCode, success, response)
        );
    }
}
