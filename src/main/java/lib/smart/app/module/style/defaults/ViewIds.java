/*
 * Gathers the view and navigation-action ids that the user-centre reset-password and
 * alternate-login pages look up: form fields, buttons, the agreement checkbox and the navigation
 * host.
 */
package lib.smart.app.module.style.defaults;

import com.lanbenia.crop.R;

/**
 * Views and navigation of the reset-password and WeChat login pages of the user centre.
 */
public final class ViewIds {
    public static final int nav_host_fragment = R.id.nav_host_fragment;
    public static final int phone_edit = R.id.phone_edit;
    public static final int code_edit = R.id.code_edit;
    public static final int password_edit = R.id.password_edit;
    public static final int action_send_code = R.id.action_send_code;
    public static final int action_submit = R.id.action_submit;
    public static final int cb_agree = R.id.cb_agree;
    public static final int action_wechat = R.id.action_wechat;
    public static final int action_account_login = R.id.action_account_login;
    public static final int action_privacy = R.id.action_privacy;
    public static final int action_user_agreement = R.id.action_user_agreement;
    /**
     * Despite the fragment suffix, this and the next constant hold navigation action ids, leading
     * to the login-register and personal-info fragments, so they are action ids, not destination
     * or fragment ids.
     */
    public static final int user_center_account_login_fragment = R.id.action_userCenterWeChatLoginFragment_to_userCenterLoginRegisterFragment;
    public static final int user_center_user_info_fragment = R.id.action_userCenterWeChatLoginFragment_to_userCenterPersonalInfoFragment;
}
