/*
 * Gson model for queryWechatConfig's reply, holding the WeChat app id from appid.
 */
package app.user.api;

import com.google.gson.annotations.SerializedName;

public class AppInfoResponse extends BaseResponse {
    @SerializedName("appid")
    public String appId;
}
