package app.user.api;

import d.e.b.x.a;
import d.e.b.x.c_2;

public class WechatPayResponse extends BaseResponse {
    @a
    @c_2("appid")
    public String appId;

    @a
    @c_2("partnerid")
    public String partnerId;

    @a
    @c_2("prepayid")
    public String prepayId;

    @a
    @c_2("package")
    public String packageInfo;

    @a
    @c_2("noncestr")
    public String nonceStr;

    /**
     * Boxed so a missing timestamp stays null instead of reading as zero.
     */
    @a
    @c_2("timestamp")
    public Integer timestamp;

    @a
    @c_2("sign")
    public String sign;
}
