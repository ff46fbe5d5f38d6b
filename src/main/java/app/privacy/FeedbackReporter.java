/*
 * Sends user feedback to the server at PrivacyConfig's feedbackUrl. sendFeedback gathers the
 * package name, version name, device id, device model and system info, and posts them with the
 * user's text and contact. Success is reported through an optional callback.
 */
package app.privacy;

import android.content.Context;

import app.smart.sdk.device.BuildInfo;
import app.device.id.DeviceId;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedbackReporter {
    public interface FeedbackCallback {
        void onResult(boolean success);
    }

    /**
     * BuildInfo and the Retrofit client are set up before the try, so failures there reach the
     * caller. Only failures while creating or enqueuing the call report false synchronously.
     */
    public static void sendFeedback(Context context, String reportText, String userContact, FeedbackCallback callback) {
        // 获取系统版本信息
        BuildInfo.Info buildInfo = BuildInfo.getInfo();
        // 创建 Retrofit 实例
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(PrivacyConfig.getInstance().feedbackUrl)
                .build();
        FeedbackApi api = retrofit.create(FeedbackApi.class);
        // 发送反馈信息到远程服务器
        try {
            // app_id carries the package name, and sys_name is always "Android".
            Call<ResponseBody> call = api.reportFeedback(context.getPackageName(),
                    AppNames.getVersionName(context),
                    reportText,
                    userContact,
                    DeviceId.getDeviceId(context),
                    DeviceId.getDeviceModel(),
                    buildInfo.getSysVersion(),
                    buildInfo.getSysPlatform(),
                    "Android");
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (callback != null) callback.onResult(false);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // True only for HTTP 2xx; network errors go to onFailure and report false.
                    if (callback != null) callback.onResult(response.isSuccessful());
                }
            });
        } catch (Exception e) {
            if (callback != null) callback.onResult(false);
        }
    }
}
