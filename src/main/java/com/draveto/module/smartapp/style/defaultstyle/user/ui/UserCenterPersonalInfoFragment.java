/*
 * Shows the stored profile of the logged-in user and offers logout and account deletion. Profile
 * data comes from UserInfoPrefs when the view is created, and the login type decides whether the
 * phone number row or the WeChat nickname row is made visible. Logout and deletion each pass
 * through a confirmation dialog, then show a loading dialog and call PayManager; their handlers
 * dismiss the dialog and finish the activity only on success.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.privacy.BasePrivacyFragment;
import promo.dialog.DimenIds;
import promo.dialog.LayoutIds;
import app.crop.dialog.LoadingDialog;
import promo.dialog.TextIds;
import promo.dialog.ViewIds;
import app.user.api.CheckResponse;
import app.user.api.DeleteResponse;
import app.user.api.PayManager;
import app.user.storage.UserInfoPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserCenterPersonalInfoFragment extends BasePrivacyFragment {

    public UserCenterPersonalInfoFragment() {
        super(LayoutIds.fragmentPersonalInfo);
    }

    /**
     * On failure the dialog is dismissed and the screen stays open, so the user can try again.
     */
    private void onLogoutResult(LoadingDialog loadingDialog, boolean isSuccess, CheckResponse response) {
        loadingDialog.dismiss();
        if (isSuccess) {
            // Closing the activity leaves the user center rather than navigating to a login
            // screen.
            requireActivity().finish();
        }
    }

    /**
     * Deletion results are handled like logout: the activity closes only when the request
     * succeeded.
     */
    private void onDeleteResult(LoadingDialog loadingDialog, boolean isSuccess, DeleteResponse response) {
        loadingDialog.dismiss();
        if (isSuccess) {
            requireActivity().finish();
        }
    }

    private void onDeleteConfirm(DialogInterface dialog, int which) {
        // onDeleteResult dismisses this loading dialog on success and on failure.
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        PayManager.deleteAccount(requireActivity(), (isSuccess, response) -> onDeleteResult(loadingDialog, isSuccess, response));
    }

    private void onDeleteClick(View view) {
        // The negative button does nothing beyond closing the dialog; only OK proceeds to
        // deletion.
        new AlertDialog.Builder(requireActivity())
                .setMessage(TextIds.deleteConfirmMessage)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                })
                .setPositiveButton(android.R.string.ok, this::onDeleteConfirm)
                .create().show();
    }


    private void onLogoutConfirm(DialogInterface dialog, int which) {
        logout();
    }

    private void onLogoutClick(View view) {
        // Same confirm pattern as deletion; OK leads to logout.
        new AlertDialog.Builder(requireActivity())
                .setTitle(TextIds.logoutTitle)
                .setMessage(TextIds.logoutMessage)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                })
                .setPositiveButton(android.R.string.ok, this::onLogoutConfirm)
                .create().show();
    }

    /**
     * Logout calls the logout endpoint through PayManager.logout; the result handler closes the
     * activity on success.
     */
    public final void logout() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        PayManager.logout(requireActivity(), (isSuccess, response) -> onLogoutResult(loadingDialog, isSuccess, response));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Queried on every start, including returns to this screen from the background.
        PayManager.queryPayHistory(requireActivity(), (isSuccess, response) -> {
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 加载头像
        ImageView avatarView = view.findViewById(ViewIds.avatarImage);
        // With no stored URL Glide is skipped and the image view keeps what the layout gives it.
        String headImgUrl = UserInfoPrefs.getHeadImgUrl(requireContext());
        if (!TextUtils.isEmpty(headImgUrl)) {
            // Loads the avatar cropped to a circle, showing the placeholder while the image loads.
            Glide.with(requireContext())
                    .load(headImgUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(DimenIds.avatarPlaceholder)
                    .into(avatarView);
        }

        TextView createTimeView = view.findViewById(ViewIds.createTimeText);
        // The stored creation time is taken as milliseconds since the epoch and shown as
        // year/month/day in the device locale.
        createTimeView.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
                .format(new Date(UserInfoPrefs.getCreateTimestamp(requireContext()))));

        int loginType = UserInfoPrefs.getLoginType(requireContext());
        // Type 0 reveals the phone number row and 1 the WeChat nickname row; any other value makes
        // neither row visible here.
        switch (loginType) {
            case 0:
                view.findViewById(ViewIds.phoneNumberLayout).setVisibility(View.VISIBLE);
                TextView mobilePhoneNumberView = view.findViewById(ViewIds.phoneNumberText);
                mobilePhoneNumberView.setText(UserInfoPrefs.getPhoneNumber(requireContext()));
                break;
            case 1:
                view.findViewById(ViewIds.nicknameLayout).setVisibility(View.VISIBLE);
                TextView nicknameView = view.findViewById(ViewIds.nicknameText);
                nicknameView.setText(UserInfoPrefs.getWechatNickname(requireContext()));
                break;
        }

        view.findViewById(ViewIds.deleteButton).setOnClickListener(this::onDeleteClick);
        view.findViewById(ViewIds.logoutButton).setOnClickListener(this::onLogoutClick);
    }

}
