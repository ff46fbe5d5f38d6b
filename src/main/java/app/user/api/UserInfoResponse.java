/*
 * Gson model for a login reply carrying the account's id, avatar URL, phone number, device UUID
 * and creation timestamp.
 */
package app.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoResponse extends BaseResponse {
    @Expose
    @SerializedName("user_id")
    public long userId;

    @Expose
    @SerializedName("head_img_url")
    public String headImgUrl;

    @Expose
    @SerializedName("phone_num")
    public String phoneNum;

    @Expose
    @SerializedName("device_uuid")
    public String deviceUuid;

    @Expose
    @SerializedName("create_ts")
    public long createTs;

    /**
     * Status 422 lets login hand this body back as success without storing a session.
     */
    public boolean isUnprocessable() {
        return statusCode == 422;
    }
}
