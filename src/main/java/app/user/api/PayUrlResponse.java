/*
 * Gson model for requestPayUrl's reply, exposing the payment page URL from pay_url.
 */
package app.user.api;

import com.google.gson.annotations.SerializedName;

public class PayUrlResponse extends BaseResponse {
    @SerializedName("pay_url")
    public String payUrl;

    public String getPayUrl() {
        return payUrl;
    }
}
