/*
 * Lets the user reset the password for a phone number passed in as a fragment argument. The user
 * first requests an SMS code, which starts a 90-second cooldown on the send button. The user then
 * enters a new password and the code, and submit sends both with the phone number through
 * PayManager. On success the fragment pops itself off the navigation back stack. Each network call
 * shows a loading dialog, and its result callback dismisses that dialog.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.content.Context;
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
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.privacy.BasePrivacyFragment;
import app.crop.dialog.LoadingDialog;
import promo.dialog.IntegerIds;
import lib.smart.app.module.style.defaults.ViewIds;
import promo.dialog.LayoutIds;
import promo.dialog.TextIds;
import app.user.api.UnbindResponse;
import app.user.api.BindResponse;
import app.user.api.PayManager;

/**
 * Reset password fragment.
 */
public class UserCenterResetPasswordFragment extends BasePrivacyFragment {

    /**
     * Set once from the arguments and used both for the read-only phone field and for every
     * PayManager call.
     */
    public String phoneNumber;

    public EditText passwordEdit;
    public EditText codeEdit;
    public TextView sendCodeButton;

    public UserCenterResetPasswordFragment() {
        super(LayoutIds.fragment_user_center_reset_password);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before initViews, which writes phoneNumber into the phone field;
        // requireArguments throws if the fragment was created without arguments.
        loadPhoneNumber();
        initViews(view);
    }

    ////////////////////////////////////////////////////////////////////
    // Event-callbacks, the methods marked by onXXX are the event-callback methods.
    ////////////////////////////////////////////////////////////////////

    // Called when send code is completed.
    private void onSendCodeResult(LoadingDialog dialog, boolean success, UnbindResponse response) {
        // The dialog is dismissed on failure too; after a failure the send button stays enabled,
        // so the user can simply try again.
        dialog.dismiss();
        if (success) {
            codeEdit.requestFocus();

            // disable sendCode button for a while
            sendCodeButton.setEnabled(false);

            // 90,000 ms in 1,000 ms ticks: after about 30 seconds millisUntilFinished is near
            // 60,000, so the label shows 60.
            new CountDownTimer(1000 * 90, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A null context means the fragment is detached; cancelling stops further
                    // ticks, because getString and getResources would throw on a detached
                    // fragment.
                    if (getContext() == null) {
                        cancel();
                        return;
                    }
                    sendCodeButton.setText(getString(TextIds.resend_countdown, millisUntilFinished / 1000));
                    sendCodeButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
                }

                @Override
                public void onFinish() {
                    // onFinish uses the same guard; the timer is not cancelled here because it has
                    // already ended.
                    if (getContext() == null) {
                        return;
                    }
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(TextIds.send_verify_code);
                    // The theme's accent colour is restored in place of the grey set during the
                    // countdown.
                    sendCodeButton.setTextColor(resolveThemeColor(requireContext(), IntegerIds.colorAccent));
                }
            }.start();
        }
    }

    // Called when reset is completed.
    private void onResetResult(LoadingDialog dialog, boolean success, BindResponse response) {
        dialog.dismiss();
        if (success) {
            // The controller is looked up through the host activity's nav host, so this returns to
            // whatever screen opened the reset.
            NavController controller = Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment);
            controller.popBackStack();
        }
    }

    // Called when user clicks 'send-code'.
    private void onSendCodeClick(View view) {
        sendCode();
    }

    // Called when user clicks 'submit'.
    private void onSubmitClick(View view) {
        submit();
    }

    ////////////////////////////////////////////////////////////////////
    // The methods include core logic.
    // Generally,
    // Business related logics are here.
    ////////////////////////////////////////////////////////////////////

    public final void sendCode() {
        LoadingDialog loadingDialog = new LoadingDialog();
        // The same dialog instance is captured by the callback so that onSendCodeResult can
        // dismiss it.
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        PayManager.sendSmsVerifyCode(
                requireActivity(),
                phoneNumber,
                (success, response) -> onSendCodeResult(loadingDialog, success, response)
        );
    }

    public final void submit() {
        // Input is trimmed, so a password made only of spaces counts as empty.
        String password = passwordEdit.getText().toString().trim();
        // The password is checked before the code, so when both are empty only the password prompt
        // appears.
        if (TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(TextIds.hint_input_password)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create().show();
            return;
        }

        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(TextIds.hint_input_verify_code)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create().show();
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        // The phone number sent is the argument value, not the text of the non-editable phone
        // field.
        PayManager.resetPassword(
                requireActivity(),
                phoneNumber,
                password,
                code,
                (success, response) -> onResetResult(loadingDialog, success, response)
        );
    }

    public final int resolveThemeColor(Context context, int resid) {
        // new TypedValue().data is 0, so no extra style is applied and the attribute is resolved
        // from the context's theme.
        TypedArray arr = context.obtainStyledAttributes(new TypedValue().data, new int[]{resid});
        // If the attribute cannot be resolved, the default 0 is returned, which is a fully
        // transparent colour.
        int color = arr.getColor(0, 0);
        // The array must be recycled only after the colour has been read from it.
        arr.recycle();
        return color;
    }

    ////////////////////////////////////////////////////////////////////
    // Initializations. Set data to views.
    ////////////////////////////////////////////////////////////////////
    public final void loadPhoneNumber() {
        phoneNumber = requireArguments().getString("phone_number");
    }

    public final void initViews(View view) {
        EditText editText = view.findViewById(ViewIds.phone_edit);
        editText.setText(phoneNumber);
        // Disable modify phone number.
        editText.setFocusable(false);
        // Clearing both focus flags blocks focus from keys and from touch, so the number is shown
        // but cannot be edited.
        editText.setFocusableInTouchMode(false);

        passwordEdit = view.findViewById(ViewIds.password_edit);
        codeEdit = view.findViewById(ViewIds.code_edit);
        sendCodeButton = view.findViewById(ViewIds.action_send_code);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);

        view.findViewById(ViewIds.action_submit).setOnClickListener(this::onSubmitClick);
    }
}
