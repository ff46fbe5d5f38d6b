/*
 * Registers a new account for the phone number chosen on the previous screen. onViewCreated reads
 * the number and check flag from the arguments and binds the views; submitRegister requires the
 * agreement box, a verification code and, when the check has not passed, a password, then submits
 * them through PayManager.login. On success the first registration is recorded once and the host
 * intent's mode decides between the user info screen and finishing the activity, while an
 * unprocessable answer turns on password mode. Sending codes and the button countdown work as on
 * the login screen.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import app.prefs.PrefsHelper;
import app.privacy.BasePrivacyFragment;
import promo.dialog.IntegerIds;
import promo.dialog.LayoutIds;
import promo.dialog.PageNavigator;
import app.crop.dialog.LoadingDialog;
import promo.dialog.TextIds;
import promo.dialog.ViewIds;
import app.user.api.PayManager;
import app.user.api.UnbindResponse;
import app.user.api.UserInfoResponse;

import java.util.HashMap;
import java.util.Map;

public class UserCenterRegisterFragment extends BasePrivacyFragment {
    public UserCenterRegisterFragment() {
        super(LayoutIds.fragmentRegister);
    }

    public String phoneNumber;

    /**
     * When true only the code is required; when false the password is also required. A missing
     * argument defaults to false.
     */
    public boolean isCheckPassed;

    public View passwordLayout;
    public CheckBox agreementCheckBox;
    public EditText codeInput;
    public EditText passwordInput;
    public TextView sendCodeButton;

    /**
     * On failure only the dialog is dismissed and the send button stays enabled for another try.
     */
    private void onSendCodeResult(LoadingDialog loadingDialog, boolean isSuccess, UnbindResponse response) {
        loadingDialog.dismiss();
        if (isSuccess) {
            codeInput.requestFocus();
            // 启动倒计时
            sendCodeButton.setEnabled(false);
            // Locks the send button for 90 seconds and relabels it once a second with the whole
            // seconds left, so 30900 ms shows 30.
            new CountDownTimer(90 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Stops the timer once the fragment is detached, since getString and
                    // getResources need a context.
                    if (getContext() == null) {
                        cancel();
                        return;
                    }
                    sendCodeButton.setText(getString(TextIds.countdownFormat, millisUntilFinished / 1000));
                    sendCodeButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
                }

                @Override
                public void onFinish() {
                    if (getContext() == null) {
                        return;
                    }
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(TextIds.sendCode);
                    sendCodeButton.setTextColor(resolveThemeColor(requireContext(), IntegerIds.colorAccent));
                }
            }.start();
        }
    }

    private void onSendCodeClick(View view) {
        sendVerifyCode();
    }

    private void onRegisterResult(LoadingDialog loadingDialog, boolean isSuccess, UserInfoResponse response) {
        loadingDialog.dismiss();
        if (isSuccess) {
            if (response.isSuccess()) {
                // Runs only on a successful registration, before the mode decides where to go.
                recordFirstRegister();
                int mode = requireActivity().getIntent().getExtras().getInt("extra_mode", 1);
                switch (mode) {
                    // Modes other than 2 and 3, including the default 1, continue to the user info
                    // screen.
                    default:
                        Navigation.findNavController(requireActivity(), ViewIds.navHostFragment).navigate(ViewIds.actionRegisterToUserInfo);
                        break;
                    // Mode 2 reports RESULT_OK with extra_is_login true to the caller, then
                    // closes.
                    case 2:
                        requireActivity().setResult(
                                Activity.RESULT_OK,
                                new Intent().putExtra("extra_is_login", true)
                        );
                        requireActivity().finish();
                        break;
                    case 3:
                        requireActivity().finish();
                        break;
                }
            } else if (response.isUnprocessable()) {
                // Unlike the login screen, the code field stays visible: registration needs the
                // code as well as the password from now on.
                isCheckPassed = false;
                passwordLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onUserAgreementClick(View view) {
        PageNavigator.openTermsText(requireActivity());
    }

    private void onPrivacyClick(View view) {
        PageNavigator.openPrivacyText(requireActivity());
    }

    private void onRegisterClick(View view) {
        submitRegister();
    }


    public final void sendVerifyCode() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        PayManager.sendSmsVerifyCode(
                requireActivity(),
                phoneNumber,
                (isSuccess, response) -> onSendCodeResult(loadingDialog, isSuccess, response));
    }

    public final void submitRegister() {
        // Checks run in order and stop at the first failure: agreement, then code, then password
        // when it is asked for.
        if (!agreementCheckBox.isChecked()) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(TextIds.agreementUnchecked)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    }).create().show();
            return;
        }

        final String verifyCode = codeInput.getText().toString().trim();
        // Unlike login, the code is required whatever isCheckPassed says.
        if (TextUtils.isEmpty(verifyCode)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(TextIds.verifyCodeEmpty)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    }).create().show();
            return;
        }

        // Stays empty when the check passed, so the request carries the code and an empty
        // password.
        String password = "";
        if (!isCheckPassed) {
            password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(TextIds.passwordEmpty)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                        }).create().show();
                return;
            }
        }

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        // Registration is submitted through the same login call as the login screen, so its
        // response is handled alike.
        PayManager.login(
                requireActivity(),
                phoneNumber,
                password,
                verifyCode,
                (isSuccess, response) -> onRegisterResult(loadingDialog, isSuccess, response));
    }


    /**
     * Reads one theme attribute as a color, 0 when it cannot be resolved; restores the send
     * button's accent color after the countdown.
     */
    public final int resolveThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{attr});
        int color = arr.getColor(0, 0);
        // mandatory
        arr.recycle();
        return color;
    }

    public final void readArguments() {
        isCheckPassed = requireArguments().getBoolean("is_check_pass", false);
        phoneNumber = requireArguments().getString("phone_number");
    }

    /**
     * Must run after readArguments, since the password row's visibility and the fixed phone field
     * depend on the fields it sets.
     */
    public final void bindViews(View view) {
        passwordLayout = view.findViewById(ViewIds.passwordLayout);
        passwordLayout.setVisibility(isCheckPassed ? View.GONE : View.VISIBLE);

        // 设置手机号码
        EditText mobilePhoneNumberView = view.findViewById(ViewIds.phoneNumberInput);
        mobilePhoneNumberView.setText(phoneNumber);
        // Disabling both kinds of focus keeps the number read-only.
        mobilePhoneNumberView.setFocusable(false);
        mobilePhoneNumberView.setFocusableInTouchMode(false);

        codeInput = view.findViewById(ViewIds.verifyCodeInput);
        codeInput.requestFocus();

        agreementCheckBox = view.findViewById(ViewIds.agreementCheckBox);

        passwordInput = view.findViewById(ViewIds.passwordInput);

        // 获取验证码
        sendCodeButton = view.findViewById(ViewIds.sendCodeButton);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);

        view.findViewById(ViewIds.userAgreementLink).setOnClickListener(this::onUserAgreementClick);
        view.findViewById(ViewIds.privacyPolicyLink).setOnClickListener(this::onPrivacyClick);

        // 注册并登录
        view.findViewById(ViewIds.registerSubmitButton).setOnClickListener(this::onRegisterClick);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        bindViews(view);
    }

    @SuppressLint("DefaultLocale")
    public final void recordFirstRegister() {
        // The stored timestamp marks that the event was sent, so later successful registrations
        // with these prefs send nothing.
        if (!PrefsHelper.hasPref(requireContext(), "first_register_timestamp")) {
            PrefsHelper.putLongPref(requireContext(), "first_register_timestamp", System.currentTimeMillis());

            Map<String, Object> map = new HashMap<>();

            // Whole minutes since the first-open timestamp, truncated by long division, so 90500
            // ms elapsed gives 1.
            long minute = (System.currentTimeMillis() - PrefsHelper.getLongPref(requireContext(), "first_open_timestamp", (long) 0)) / (60 * 1000);
            map.put("minute_since_first_open", minute);
            // Under an hour the label counts minutes, otherwise whole hours: 45 gives
            // "45_minutes", 150 gives "2_hours" and 119 gives "1_hours".
            if (minute < 60) {
                map.put("time_since_first_open", String.format("%d_minutes", minute));
            } else {
                map.put("time_since_first_open", String.format("%d_hours", minute / 60));
            }

            // Where the user center was opened from, "settings" when the intent carries no
            // extra_position.
            map.put("from_position", requireActivity().getIntent().getExtras().getString("extra_position", "settings"));

            // Hands the collected fields to trackEvent under the first-registration event name.
            trackEvent("event_user_center_first_registered", map);
        }
    }
}
