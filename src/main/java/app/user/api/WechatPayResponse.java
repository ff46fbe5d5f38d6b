/*
 * Gson model for requestWechatPay's reply: app and partner ids, prepay id, package, nonce,
 * timestamp and signature.
 */
package app.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WechatPayResponse extends BaseResponse {
    @Expose
    @SerializedName("appid")
    public String appId;

    @Expose
    @SerializedName("partnerid")
    public String partnerId;

    @Expose
    @SerializedName("prepayid")
    public String prepayId;

    @Expose
    @SerializedName("package")
    public String packageInfo;

    @Expose
    @SerializedName("noncestr")
    public String nonceStr;

    /**
     * Boxed Integer, so it stays null when the reply omits timestamp.
     */
    @Expose
    @SerializedName("timestamp")
    public Integer timestamp;

    @Expose
    @SerializedName("sign")
    public String sign;
}
