/*
 * Routes the user center on every start to one of three screens: user info when the stored login
 * state says logged in, otherwise WeChat login when the loaded pay config supports WeChat pay,
 * otherwise phone login.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import androidx.navigation.Navigation;

import app.privacy.BasePrivacyFragment;
import promo.dialog.ViewIds;
import app.user.storage.PayConfig;
import app.user.storage.UserInfoPrefs;

public class UserCenterHomeFragment extends BasePrivacyFragment {

    public final PayConfig payConfig = new PayConfig();

    @Override
    public void onStart() {
        super.onStart();
        // Loaded before the checks below, since isWechatPaySupported reads it.
        payConfig.load(requireContext());

        if (UserInfoPrefs.isLoggedIn(requireContext())) {
            Navigation.findNavController(requireActivity(), ViewIds.navHostFragment).navigate(ViewIds.actionHomeToUserInfo);
        } else if (payConfig.isWechatPaySupported()) {
            Navigation.findNavController(requireActivity(), ViewIds.navHostFragment).navigate(ViewIds.actionHomeToWechatLogin);
        } else {
            Navigation.findNavController(requireActivity(), ViewIds.navHostFragment).navigate(ViewIds.actionHomeToPhoneLogin);
        }
    }
}
