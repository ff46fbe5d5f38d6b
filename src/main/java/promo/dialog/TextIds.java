/*
 * Collects the string resource ids that the promo, settings, user-centre and VIP code show, one
 * constant per string; the constants hold ids only, so each text is resolved against the current
 * locale when a caller passes it to getString or a view.
 */
package promo.dialog;

import com.lanbenia.crop.R;

/**
 * Texts of the promo, settings, user and VIP pages.
 */
public final class TextIds {
    public static final int NETWORK_ERROR = R.string.network_error;
    public static final int VIP_ACTION = R.string.vip_action;
    public static final int agreementUnchecked = R.string.agreement_unchecked;
    /**
     * countdownFormat and resend_countdown point at separate resources, countdown_format and
     * resend_countdown, so changing one countdown text leaves the other as it was.
     */
    public static final int countdownFormat = R.string.countdown_format;
    public static final int deleteConfirmMessage = R.string.delete_confirm_message;
    public static final int hint_agree_terms = R.string.hint_agree_terms;
    public static final int hint_input_password = R.string.hint_input_password;
    public static final int hint_input_verify_code = R.string.hint_input_verify_code;
    public static final int loginPhoneFormat = R.string.login_phone_format;
    public static final int loginWechatFormat = R.string.login_wechat_format;
    public static final int logoutMessage = R.string.logout_message;
    public static final int logoutTitle = R.string.logout_title;
    public static final int notLoggedIn = R.string.not_logged_in;
    public static final int passwordEmpty = R.string.password_empty;
    public static final int payConfirmAmount = R.string.pay_confirm_amount;
    /**
     * The four payOrReward strings, like the unlock and rateUs groups below, give one dialog its
     * title, message and button labels, one constant per label.
     */
    public static final int payOrRewardMessage = R.string.pay_or_reward_message;
    public static final int payOrRewardPayButton = R.string.pay_or_reward_pay;
    public static final int payOrRewardRewardButton = R.string.pay_or_reward_reward;
    public static final int payOrRewardTitle = R.string.pay_or_reward_title;
    public static final int phoneNumberEmpty = R.string.phone_number_empty;
    public static final int phoneNumberInvalid = R.string.phone_number_invalid;
    public static final int privacyFormat = R.string.privacy_format;
    public static final int privacyPolicyLabel = R.string.privacy_policy_label;
    public static final int rateUsFeedbackButton = R.string.rate_us_feedback;
    public static final int rateUsLaterButton = R.string.rate_us_later;
    public static final int rateUsMessage = R.string.rate_us_message;
    public static final int rateUsRateButton = R.string.rate_us_rate;
    public static final int rateUsTitle = R.string.rate_us_title;
    public static final int removeAdsButton = R.string.remove_ads_button;
    public static final int removeAdsMessage = R.string.remove_ads_message;
    public static final int resend_countdown = R.string.resend_countdown;
    /**
     * sendCode and send_verify_code are two names for the same send_code resource; a change to
     * that string shows under both.
     */
    public static final int sendCode = R.string.send_code;
    public static final int send_verify_code = R.string.send_code;
    public static final int termsLabel = R.string.terms_label;
    public static final int unlockMessage = R.string.unlock_message;
    public static final int unlockRewardButton = R.string.unlock_reward;
    public static final int unlockTitle = R.string.unlock_title;
    public static final int verifyCodeEmpty = R.string.verify_code_empty;
    public static final int vipExpireFormat = R.string.vip_expire_format;
}
