package app.user.api;

import d.e.b.x.a;
import d.e.b.x.c_2;

import java.util.List;

public class PayHistoryResponse extends BaseResponse {
    @a
    @c_2("now_ts")
    public long nowTs;

    /**
     * Null when the key is absent; callers must not assume an empty list.
     */
    @a
    @c_2("pay_history")
    public List<PayHistoryItem> payHistory;
}
