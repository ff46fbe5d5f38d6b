/*
 * Gson model for one purchase in the pay history: the days bought and the purchase timestamp.
 */
package app.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayHistoryItem {
    @Expose
    @SerializedName("recharge_days")
    public int rechargeDays;

    @Expose
    @SerializedName("buy_ts")
    public long buyTs;
}
