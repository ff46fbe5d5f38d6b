package app.user.api;

import d.e.b.x.a;
import d.e.b.x.c_2;

public class UserInfoResponse extends BaseResponse {
    @a
    @c_2("user_id")
    public long userId;

    @a
    @c_2("head_img_url")
    public String headImgUrl;

    @a
    @c_2("phone_num")
    public String phoneNum;

    @a
    @c_2("device_uuid")
    public String deviceUuid;

    @a
    @c_2("create_ts")
    public long createTs;

    /**
     * PayManager.login reports 422 as success to its callback, without saving login state.
     */
    public boolean isUnprocessable() {
        return statusCode == 422;
    }
}
