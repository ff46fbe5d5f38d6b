/*
 * Drives the second login step. onViewCreated reads the phone number and the check flag from the
 * arguments, then binds views whose visibility follows that flag. Sending a code and submitting
 * both show a loading dialog, call PayManager asynchronously and hand the result to a handler that
 * dismisses the dialog. A successful login either navigates to user info or finishes the host
 * activity, depending on an intent extra, while an unprocessable response switches the screen into
 * password mode. The fields set in bindViews are read by the click handlers, so the views must be
 * bound before any click.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import app.privacy.BasePrivacyFragment;
import promo.dialog.IntegerIds;
import promo.dialog.LayoutIds;
import app.crop.dialog.LoadingDialog;
import promo.dialog.TextIds;
import promo.dialog.ViewIds;
import app.user.api.PayManager;
import app.user.api.UnbindResponse;
import app.user.api.UserInfoResponse;

/**
 * Second step of phone login: the phone number arrives as an argument and is fixed, and the user
 * enters a verification code or, when the number has not passed the check, a password.
 */
public class UserCenterLoginFragment extends BasePrivacyFragment {
    public UserCenterLoginFragment() {
        super(LayoutIds.fragmentLogin);
    }

    public String phoneNumber;

    /**
     * When true, only the verification code is asked for; when false, the password is asked for
     * in its place.
     */
    public boolean isCheckPassed;

    /**
     * Set in bindViews and shown whenever the password is asked for.
     */
    public View passwordLayout;
    public EditText verifyCodeInput;
    public EditText passwordInput;
    public TextView sendCodeButton;

    /**
     * Runs when the SMS request completes; on failure only the dialog goes away and the button
     * stays enabled so the user can retry.
     */
    private void onSendCodeResult(LoadingDialog loadingDialog, boolean isSuccess, UnbindResponse response) {
        loadingDialog.dismiss();
        if (isSuccess) {
            verifyCodeInput.requestFocus();
            // 启动倒计时
            sendCodeButton.setEnabled(false);
            // Disables the button for 90 seconds and relabels it each second; the seconds shown
            // are truncated, so 45300 ms left reads as 45.
            new CountDownTimer(90 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The timer can outlive the fragment, and once it is detached getString and
                    // getResources would throw, so the timer stops itself.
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
                    // Restores the button to its sendable state and the theme accent color.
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

    private void onLoginResult(LoadingDialog loadingDialog, boolean isSuccess, UserInfoResponse response) {
        loadingDialog.dismiss();
        if (isSuccess) {
            // isSuccess reports the request itself; the response then tells a login success apart
            // from an unprocessable answer, and any other answer leaves the screen as it is.
            if (response.isSuccess()) {
                // Mode comes from the host activity's intent and defaults to 1, also when the
                // intent has no extras.
                int mode = requireActivity().getIntent().getIntExtra("extra_mode", 1);
                switch (mode) {
                    // Any mode other than 2 or 3, including the default 1, goes on to the user
                    // info screen.
                    default:
                        Navigation.findNavController(requireActivity(), ViewIds.navHostFragment).navigate(ViewIds.actionLoginToUserInfo);
                        break;
                    case 2:
                        // Mode 2 returns RESULT_OK with extra_is_login set to true to the caller
                        // before closing.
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
                // Switches to password mode: submitLogin now requires the password and no longer
                // requires the code.
                isCheckPassed = false;
                passwordLayout.setVisibility(View.VISIBLE);
                verifyCodeInput.setVisibility(View.GONE);
            }
        }
    }

    private void onLoginClick(View view) {
        submitLogin();
    }

    private void onRegisterClick(View view) {
        // Only the phone number is passed, so the register screen reads is_check_pass as false and
        // asks for a password.
        Bundle bundle = new Bundle();
        bundle.putString("phone_number", phoneNumber);
        Navigation.findNavController(requireActivity(), ViewIds.navHostFragment).navigate(ViewIds.actionLoginToRegister, bundle);
    }


    public final void sendVerifyCode() {
        LoadingDialog loadingDialog = new LoadingDialog();
        // Dismissed by onSendCodeResult whatever the outcome.
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        PayManager.sendSmsVerifyCode(
                requireActivity(),
                phoneNumber,
                (isSuccess, response) -> onSendCodeResult(loadingDialog, isSuccess, response));
    }

    /**
     * Validates input before any network call; each empty field that is asked for shows its own
     * alert and aborts.
     */
    public final void submitLogin() {
        String verifyCode = verifyCodeInput.getText().toString().trim();
        // The code field is hidden when the check has not passed, so only then may it be empty.
        if (isCheckPassed && TextUtils.isEmpty(verifyCode)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(TextIds.verifyCodeEmpty)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    }).create().show();
            return;
        }
        // Stays empty when the check passed, so the request then carries the code with an empty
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

        // The code is sent even in password mode, where it holds whatever the hidden field
        // contained, possibly nothing.
        PayManager.login(
                requireActivity(),
                phoneNumber,
                password,
                verifyCode,
                (isSuccess, response) -> onLoginResult(loadingDialog, isSuccess, response));

    }

    /**
     * Reads one theme attribute as a color, falling back to 0 when it cannot be resolved; used to
     * restore the send button color after the countdown.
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
        // requireArguments throws when the fragment has no arguments; a missing flag defaults to
        // false, which asks for the password.
        isCheckPassed = requireArguments().getBoolean("is_check_pass", false);
        phoneNumber = requireArguments().getString("phone_number");
    }

    /**
     * Must run after readArguments, since the visibility here depends on isCheckPassed and the
     * fixed phone field shows phoneNumber.
     */
    public final void bindViews(View view) {
        passwordLayout = view.findViewById(ViewIds.passwordLayout);
        passwordLayout.setVisibility(isCheckPassed ? View.GONE : View.VISIBLE);

        // 设置手机号码
        EditText mobilePhoneNumberView = view.findViewById(ViewIds.phoneNumberInput);
        mobilePhoneNumberView.setText(phoneNumber);
        // Both calls are needed to keep the number read-only, as it was already chosen on the
        // previous screen.
        mobilePhoneNumberView.setFocusable(false);
        mobilePhoneNumberView.setFocusableInTouchMode(false);

        verifyCodeInput = view.findViewById(ViewIds.verifyCodeInput);
        verifyCodeInput.setVisibility(isCheckPassed ? View.VISIBLE : View.GONE);
        verifyCodeInput.requestFocus();

        passwordInput = view.findViewById(ViewIds.passwordInput);

        // 获取验证码
        sendCodeButton = view.findViewById(ViewIds.sendCodeButton);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);

        // 登录
        view.findViewById(ViewIds.loginButton).setOnClickListener(this::onLoginClick);
        view.findViewById(ViewIds.registerButton).setOnClickListener(this::onRegisterClick);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        bindViews(view);
    }
}
