package app.user.api;

import d.e.b.x.a;
import d.e.b.x.c_2;

/**
 * One entry of the pay history list.
 */
public class PayHistoryItem {
    @a
    @c_2("recharge_days")
    public int rechargeDays;

    @a
    @c_2("buy_ts")
    public long buyTs;
}
