/*
 * Common reply envelope of status_code and desc: success means exactly 200, and showErrorDialog
 * displays desc on failure.
 */
package app.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @Expose
    @SerializedName("status_code")
    public int statusCode;

    @Expose
    @SerializedName("desc")
    public String description;

    public boolean isSuccess() {
        return statusCode == 200;
    }
}
