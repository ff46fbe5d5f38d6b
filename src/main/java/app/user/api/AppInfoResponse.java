package app.user.api;

import d.e.b.x.c_2;

/**
 * appId stays null when the key is absent.
 */
public class AppInfoResponse extends BaseResponse {
    @c_2("appid")
    public String appId;
}
