/*
 * Retrofit declaration of the form-encoded feedback POST, relative to the base URL. Each argument
 * is sent as the form field named in its annotation, and a null argument leaves that field out.
 */
package app.privacy;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedbackApi {
    @FormUrlEncoded
    @POST("feedback/api/report/")
    Call<ResponseBody> reportFeedback(
            @Field("app_id") String app_id,
            @Field("app_version") String app_version,
            @Field("report_text") String report_text,
            @Field("user_contact") String user_contact,
            @Field("device_id") String device_id,
            @Field("device_mode") String device_mode,
            @Field("sys_version") String sys_version,
            @Field("sys_platform") String sys_platform,
            @Field("sys_name") String sys_name
    );
}
