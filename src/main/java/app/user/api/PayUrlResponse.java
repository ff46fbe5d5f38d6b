package app.user.api;

import d.e.b.x.c_2;

/**
 * payUrl stays null when the key is absent.
 */
public class PayUrlResponse extends BaseResponse {
    @c_2("pay_url")
    public String payUrl;

    public String getPayUrl() {
        return payUrl;
    }
}
