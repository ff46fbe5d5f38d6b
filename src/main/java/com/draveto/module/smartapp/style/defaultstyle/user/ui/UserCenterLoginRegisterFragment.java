/*
 * Collects a phone number, validates it locally, then asks PayManager whether it is registered and
 * forwards to the login or the register screen. The check result's passed flag travels with the
 * number as is_check_pass and decides on the next screen whether a password is asked for.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import app.privacy.BasePrivacyFragment;
import promo.dialog.LayoutIds;
import app.crop.dialog.LoadingDialog;
import promo.dialog.TextIds;
import promo.dialog.ViewIds;
import app.user.api.PayManager;
import app.user.api.RegisterStatusResponse;

import java.util.regex.Pattern;

public class UserCenterLoginRegisterFragment extends BasePrivacyFragment {
    public UserCenterLoginRegisterFragment() {
        super(LayoutIds.fragmentLoginRegister);
    }

    /**
     * Runs after the status query; on failure only the loading dialog is dismissed and the user
     * stays here to retry.
     */
    private void onPhoneCheckResult(
            LoadingDialog loadingDialog,
            @NonNull String phoneNumber,
            boolean isSuccess,
            RegisterStatusResponse response) {
        loadingDialog.dismiss();
        if (isSuccess) {
            Bundle bundle = new Bundle();
            bundle.putString("phone_number", phoneNumber);
            bundle.putBoolean("is_check_pass", response.isPassed());
            if (response.isRegistered()) {
                Navigation.findNavController(requireActivity(), ViewIds.navHostFragment)
                        .navigate(ViewIds.actionPhoneToLogin, bundle);
            } else {
                Navigation.findNavController(requireActivity(), ViewIds.navHostFragment)
                        .navigate(ViewIds.actionPhoneToRegister, bundle);
            }
        }
    }

    /**
     * Checks run in order and each failure shows its own alert and stops: empty input first, then
     * the format, and only then the network call.
     */
    private void onNextClick(@NonNull EditText phoneNumberView, View view) {
        final String phoneNumber = phoneNumberView.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(TextIds.phoneNumberEmpty))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    }).create().show();
            return;
        }

        if (!isValidPhone(phoneNumber)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(TextIds.phoneNumberInvalid))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    }).create().show();
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        // phoneNumber is final so the lambda can capture it and pass the exact checked value on to
        // the next screen.
        PayManager.queryRegisterStatus(requireActivity(), phoneNumber, (isSuccess, response) -> {
            onPhoneCheckResult(loadingDialog, phoneNumber, isSuccess, response);
        });
    }

    /**
     * True only for an 11-character string of digits whose first digit is 1: "12345678901" passes,
     * while "2345678901" (10 digits) and "1234567890a" fail; null returns false.
     */
    public boolean isValidPhone(CharSequence s) {
        if (s == null) {
            return false;
        } else {
            boolean isValid = false;
            if (s.length() > 0 && Pattern.matches("^[1]\\d{10}$", s)) {
                isValid = true;
            }

            return isValid;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Looked up once and captured by the click listener, which reads its text at click time.
        EditText mobilePhoneNumberView = view.findViewById(ViewIds.phoneNumberInput);
        mobilePhoneNumberView.requestFocus();

        view.findViewById(ViewIds.nextButton).setOnClickListener(v -> onNextClick(mobilePhoneNumberView, v));
    }
}
