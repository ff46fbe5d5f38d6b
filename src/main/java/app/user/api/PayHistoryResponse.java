/*
 * Gson model for the pay history reply: the server's current timestamp plus the purchase list,
 * which queryPayHistory stores through saveExpireInfo.
 */
package app.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayHistoryResponse extends BaseResponse {
    @Expose
    @SerializedName("now_ts")
    public long nowTs;

    @Expose
    @SerializedName("pay_history")
    public List<PayHistoryItem> payHistory;
}
