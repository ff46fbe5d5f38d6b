/*
 * Gson model for the wechatLogin reply, adding the user id, device, nickname, avatar URL and
 * creation time to BaseResponse.
 */
package app.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WechatLoginResult extends BaseResponse {

    @Expose
    @SerializedName("user_id")
    public long userId;

    @Expose
    @SerializedName("device_uuid")
    public String deviceUuid;

    @Expose
    @SerializedName("wechat_nickname")
    public String wechatNickname; // 微信名称

    @Expose
    @SerializedName("head_img_url")
    public String headImgUrl; // 头像图片URL地址

    /**
     * In seconds; saveWechatLoginInfo multiplies it by 1000 to store milliseconds.
     */
    @Expose
    @SerializedName("create_ts")
    public long createTimestamp;
}
