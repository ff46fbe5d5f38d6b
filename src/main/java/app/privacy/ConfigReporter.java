/*
 * Reports a missing remote config to the feedback server. reportConfig builds a Retrofit client on
 * the current PrivacyConfig's feedbackUrl and fills the form from PrivacyConfig, the package name,
 * the version code and the device id. It then sends the form asynchronously.
 */
package app.privacy;

import android.content.Context;

import app.device.id.DeviceId;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConfigReporter {
    public interface ReportCallback {
        void onResult(boolean success);
    }

    /**
     * Sends the report without a callback.
     */
    public static void reportConfig(Context context) {
        reportConfig(context, null);
    }
    /**
     * The client is built outside the try, so a bad base URL throws to the caller instead of
     * reporting false. The callback gets true only for a 2xx response; a 404, for example, reports
     * false.
     */
    public static void reportConfig(Context context, ReportCallback callback) {
        // 创建 Retrofit 实例
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(PrivacyConfig.getInstance().feedbackUrl)
                .build();
        ConfigReportApi api = retrofit.create(ConfigReportApi.class);
        // 发送配置缺失信息到远程服务器
        try {
            Call<ResponseBody> call = api.reportConfigNotExists(
                    PrivacyConfig.getInstance().companyName,
                    PrivacyConfig.getInstance().remoteConfigUrl,
                    context.getPackageName(),
                    PrivacyConfig.getInstance().defaultChannel,
                    String.valueOf(AppNames.getVersionCode(context)),
                    DeviceId.getDeviceId(context));
            // Results arrive asynchronously, which under Retrofit's Android default is on the main
            // thread.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (callback != null) callback.onResult(false);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (callback != null) callback.onResult(response.isSuccessful());
                }
            });
        } catch (Exception e) {
            if (callback != null) callback.onResult(false);
        }
    }
}
