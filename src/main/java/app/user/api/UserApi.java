/*
 * Declares the Retrofit service for the user, login and payment endpoints. Each method is a
 * form-encoded POST to a relative path and sends package_name as its first field. A Retrofit
 * instance built with a base URL must create the implementation. Each method returns a Call that
 * sends nothing until it is executed or enqueued, and the configured converter turns the body into
 * the declared response type. In this package, wechatLogin's WechatLoginResult feeds
 * UserInfoPrefs.saveWechatLoginInfo, and queryBlPayInfo's PayHistoryResponse feeds saveExpireInfo.
 */
package app.user.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApi {

    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST("api/user/send_sms_verify_code/")
    Call<UnbindResponse> sendSmsVerifyCode(@Field("package_name") String package_name,
            @Field("phone_num") String phone_num);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("api/user/reset_password/")
    Call<BindResponse> resetPassword(@Field("package_name") String package_name,
            @Field("phone_num") String phone_num,
            @Field("password") String password,
            @Field("verify_code") String verify_code);

    /**
     * 用户登陆
     */
    @FormUrlEncoded
    @POST("api/user/login/")
    Call<UserInfoResponse> login(@Field("package_name") String package_name,
            @Field("phone_num") String phone_num,
            @Field("password") String password,
            @Field("device_uuid") String device_uuid,
            @Field("device_platform") String device_platform,
            @Field("device_model") String device_model,
            @Field("verify_code") String verify_code);

    /**
     * 支付宝充值同步返回结果
     */
    @FormUrlEncoded
    @POST("api/pay/alipay_sync_notify/")
    Call<CancelResponse> alipaySyncNotify(@Field("package_name") String package_name,
            @Field("alipay_result") String alipay_result);

    /**
     * 选择充值类型
     */
    @FormUrlEncoded
    @POST("api/pay/app_bl_choose_recharge_type/")
    Call<PayUrlResponse> chooseRechargeType(@Field("package_name") String package_name,
            @Field("recharge_type") String recharge_type,
            @Field("recharge_name") String recharge_name,
            @Field("recharge_days") String recharge_days,
            @Field("recharge_price") String recharge_price);

    /**
     * 选择微信充值类型
     */
    @FormUrlEncoded
    @POST("api/pay/app_bl_wechat_choose_recharge_type/")
    Call<WechatPayResponse> chooseWechatRechargeType(@Field("package_name") String package_name,
            @Field("recharge_type") String recharge_type,
            @Field("recharge_name") String recharge_name,
            @Field("recharge_days") String recharge_days,
            @Field("recharge_price") String recharge_price);

    /**
     * 删除用户
     */
    @FormUrlEncoded
    @POST("api/user/delete/")
    Call<DeleteResponse> delete(@Field("package_name") String package_name);

    /**
     * 预检查手机号码
     */
    @FormUrlEncoded
    @POST("api/user/pre_check/")
    Call<RegisterStatusResponse> preCheck(@Field("package_name") String package_name,
            @Field("phone_num") String phone_num);

    /**
     * 注销
     */
    @FormUrlEncoded
    @POST("api/user/logout/")
    Call<CheckResponse> logout(@Field("package_name") String package_name);


    /**
     * 微信登陆
     */
    @FormUrlEncoded
    @POST("api/user/wechat_login/")
    Call<WechatLoginResult> wechatLogin(@Field("package_name") String package_name,
            @Field("code") String code,
            @Field("device_uuid") String device_uuid,
            @Field("device_platform") String device_platform,
            @Field("device_model") String device_model);

    /**
     * 查询微信配置
     */
    @FormUrlEncoded
    @POST("api/user/query_wechat_config/")
    Call<AppInfoResponse> queryWechatConfig(@Field("package_name") String package_name);

    /**
     * 查询用户付费信息
     */
    @FormUrlEncoded
    @POST("api/user/query_user_bl_pay_info/")
    Call<PayHistoryResponse> queryBlPayInfo(@Field("package_name") String package_name);

}
