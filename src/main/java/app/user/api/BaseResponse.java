package app.user.api;

import d.e.b.x.a;
import d.e.b.x.c_2;

/**
 * Any status other than 200 counts as failure.
 */
public class BaseResponse {
    @a
    @c_2("status_code")
    public int statusCode;

    @a
    @c_2("desc")
    public String description;

    public boolean isSuccess() {
        // A missing status_code leaves the default 0, which is not success.
        return statusCode == 200;
    }
}
