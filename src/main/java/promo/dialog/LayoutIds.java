/*
 * Collects the layout resource ids of the promo dialogs, the settings page and the user-centre and
 * VIP fragments in one class, one constant per layout, each equal to its R.layout value.
 */
package promo.dialog;

import com.lanbenia.crop.R;

/**
 * Layouts of the promo, user and VIP pages and dialogs.
 */
public final class LayoutIds {
    public static final int privacyDialog = R.layout.dialog_privacy;
    public static final int rateUsDialog = R.layout.dialog_rate_us;
    public static final int removeAdsDialog = R.layout.dialog_remove_ads;
    public static final int payOrRewardDialog = R.layout.dialog_pay_or_reward;
    public static final int unlockDialog = R.layout.dialog_unlock;
    /**
     * settingsPage names settings_page, a different resource from settings_layout, which
     * FragmentLayouts holds.
     */
    public static final int settingsPage = R.layout.settings_page;
    public static final int fragmentVipCenter = R.layout.fragment_vip_center;
    public static final int fragmentVipDetail = R.layout.fragment_vip_detail;
    public static final int itemVipPlan = R.layout.item_vip_plan;
    public static final int dialogPayConfirm = R.layout.dialog_pay_confirm;
    public static final int fragmentLogin = R.layout.fragment_user_center_login;
    public static final int fragmentLoginRegister = R.layout.fragment_user_center_login_register;
    public static final int fragmentPersonalInfo = R.layout.fragment_user_center_personal_info;
    public static final int fragmentRegister = R.layout.fragment_user_center_register;
    /**
     * These two keep the resource names as their own names, unlike the camel-case constants above.
     */
    public static final int fragment_user_center_reset_password = R.layout.fragment_user_center_reset_password;
    public static final int fragment_user_center_wechat_login = R.layout.fragment_user_center_wechat_login;
}
