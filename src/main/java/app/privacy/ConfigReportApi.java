/*
 * Retrofit declaration of a form-encoded POST, relative to the base URL, reporting that the remote
 * config is missing. Each argument is sent as the form field named in its annotation, and Retrofit
 * leaves out fields whose value is null.
 */
package app.privacy;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ConfigReportApi {
    @FormUrlEncoded
    @POST("monitor/api/report_config_not_exists/")
    Call<ResponseBody> reportConfigNotExists(
            @Field("company_name") String company_name,
            @Field("remote_config_url") String remote_config_url,
            @Field("package_name") String package_name,
            @Field("channel_name") String channel_name,
            @Field("version_code") String version_code,
            @Field("device_id") String device_id
    );
}
