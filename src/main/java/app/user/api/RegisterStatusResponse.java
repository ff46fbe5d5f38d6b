package app.user.api;

import d.e.b.x.a;
import d.e.b.x.c_2;

public class RegisterStatusResponse extends BaseResponse {
    @a
    @c_2("register")
    public int registered;

    @a
    @c_2("pass")
    public int passed;

    public boolean isRegistered() {
        // Only exactly 1 means registered; a missing field reads as 0.
        return registered == 1;
    }

    public boolean isPassed() {
        return passed == 1;
    }
}
