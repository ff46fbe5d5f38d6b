/*
 * Gson model for queryRegisterStatus's reply; the register and pass integers count as true only
 * when exactly 1, so 0, 2 or a missing field read as false.
 */
package app.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterStatusResponse extends BaseResponse {
    @Expose
    @SerializedName("register")
    public int registered;

    @Expose
    @SerializedName("pass")
    public int passed;

    public boolean isRegistered() {
        return registered == 1;
    }

    public boolean isPassed() {
        return passed == 1;
    }
}
