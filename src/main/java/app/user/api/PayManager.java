/*
 * Static client for the account and payment server. Each request method builds a fresh Retrofit
 * service, enqueues one asynchronous call with the app's package name as its first argument, and
 * reports the outcome to its own callback type, which may be null. A 200 status_code counts as
 * success and passes the parsed body, and login alone also passes a 422 body as success. Other
 * outcomes pass false with null and then raise a dialog through handleError or showNetworkError;
 * when building the call throws, the method only reports false. Some successes write to
 * UserInfoPrefs and AdManagers, such as login state, membership expiry, or a full clear on logout
 * and deletion, and the separately built clients share a session only through cookies kept in
 * UserInfoPrefs.
 */
package app.user.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.draveto.module.smartapp.base.SmartFragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.privacy.AppNames;
import app.privacy.PrivacyConfig;
import app.device.id.DeviceId;
import app.device.id.DeviceInfo;
import app.media.SystemUtils;
import app.user.storage.UserInfoPrefs;
import app.user.storage.VipItem;
import app.ads.AdManagers;
import promo.dialog.TextIds;
import vip.center.ui.VipDetailFragment;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;

public class PayManager {

    /**
     * Every callback below receives a success flag plus the parsed reply; in the methods here a
     * false result always comes with a null body, and a true one with the non-null body.
     */
    public interface BindCallback {
        void onResult(boolean success, BindResponse resp);
    }

    public interface UnbindCallback {
        void onResult(boolean success, UnbindResponse resp);
    }

    public interface CancelCallback {
        void onResult(boolean success, CancelResponse resp);
    }

    public interface AppInfoCallback {
        void onResult(boolean success, AppInfoResponse resp);
    }

    public interface PayHistoryCallback {
        void onResult(boolean success, PayHistoryResponse resp);
    }

    public interface PayUrlCallback {
        void onResult(boolean success, PayUrlResponse resp);
    }

    public interface RegisterStatusCallback {
        void onResult(boolean success, RegisterStatusResponse resp);
    }

    public interface CheckCallback {
        void onResult(boolean success, CheckResponse resp);
    }

    /**
     * Besides completed logins, login also reports true here with a 422 body; see isUnprocessable.
     */
    public interface UserInfoCallback {
        void onResult(boolean success, UserInfoResponse resp);
    }

    public interface ExchangeCallback {
        void onResult(boolean success, WechatLoginResult resp);
    }

    public interface DeleteCallback {
        void onResult(boolean success, DeleteResponse resp);
    }

    public interface WechatPayCallback {
        void onResult(boolean success, WechatPayResponse resp);
    }

    /**
     * Resets the password of phoneNum from verifyCode and the new password, reporting through
     * BindCallback. Its callback and dialog handling is the pattern the other request methods
     * repeat.
     */
    public static void resetPassword(Activity act, String phoneNum, String password, String verifyCode, BindCallback callback) {
        try {
            // createService gets the application context, and its cookie jar keeps that rather
            // than the Activity.
            UserApi api = createService(act.getApplicationContext());
            // The password is sent as a lowercase hex MD5, never in plain text; login hashes it
            // the same way.
            api.resetPassword(act.getApplicationContext().getPackageName(),
                    phoneNum, SystemUtils.md5Hex(password).toLowerCase(), verifyCode).enqueue(new Callback<BindResponse>() {
                // Retrofit calls this on a transport failure or when the body cannot be converted;
                // the caller is told first, then the Wi-Fi settings dialog is offered.
                @Override
                public void onFailure(Call<BindResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<BindResponse> call, Response<BindResponse> response) {
                    // Retrofit leaves the body null for non-2xx HTTP codes, so such replies take
                    // the else branch and handleError shows the network dialog, not a server
                    // message. A 2xx reply whose status_code is not 200 shows its desc instead.
                    BindResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        // The dialog is built after the callback returns, so whatever the caller
                        // does in the callback runs before the dialog appears.
                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building the service or request throws, for example on a base URL
            // Retrofit rejects; the caller gets false and no dialog is shown.
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Asks the server to send a verification code to phoneNum; success and error handling match
     * resetPassword.
     */
    public static void sendSmsVerifyCode(Activity act, String phoneNum, UnbindCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.sendSmsVerifyCode(act.getApplicationContext().getPackageName(), phoneNum).enqueue(new Callback<UnbindResponse>() {
                @Override
                public void onFailure(Call<UnbindResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<UnbindResponse> call, Response<UnbindResponse> response) {
                    UnbindResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Passes the raw payment result string to the server's sync-notify endpoint; handling matches
     * resetPassword, and nothing is stored locally.
     */
    public static void notifyAlipayResult(Activity act, String alipayResult, CancelCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.alipaySyncNotify(act.getApplicationContext().getPackageName(),
                    alipayResult).enqueue(new Callback<CancelResponse>() {
                @Override
                public void onFailure(Call<CancelResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<CancelResponse> call, Response<CancelResponse> response) {
                    CancelResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Pre-checks phoneNum with the server; on success the caller reads isRegistered and isPassed
     * from the reply.
     */
    public static void queryRegisterStatus(Activity act, String phoneNum, RegisterStatusCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.preCheck(act.getApplicationContext().getPackageName(), phoneNum).enqueue(new Callback<RegisterStatusResponse>() {
                @Override
                public void onFailure(Call<RegisterStatusResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<RegisterStatusResponse> call, Response<RegisterStatusResponse> response) {
                    RegisterStatusResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Fetches pay history; unlike the plain requests, it updates stored membership data and ads
     * before reporting.
     */
    public static void queryPayHistory(Activity act, PayHistoryCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.queryBlPayInfo(act.getApplicationContext().getPackageName()).enqueue(new Callback<PayHistoryResponse>() {
                @Override
                public void onFailure(Call<PayHistoryResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<PayHistoryResponse> call, Response<PayHistoryResponse> response) {
                    PayHistoryResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        // The reply is stored first and only then is membership checked; ads are
                        // hidden only when membership is valid and ads are currently enabled, and
                        // the callback runs after both steps.
                        UserInfoPrefs.saveExpireInfo(act.getApplicationContext(), resp);
                        if (UserInfoPrefs.isMembershipValid(act.getApplicationContext())) {
                            if (AdManagers.isAdEnabled()) {
                                AdManagers.hideAds(act.getApplicationContext());
                            }
                        }
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Sends the code to the server's WeChat login endpoint together with the stored device id, the
     * DeviceInfo snapshot id and the device model.
     */
    public static void wechatLogin(Activity act, String code, ExchangeCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            DeviceInfo.Snapshot info = DeviceInfo.current();
            api.wechatLogin(act.getApplicationContext().getPackageName(),
                    code, UserInfoPrefs.getDeviceId(act.getApplicationContext()), info.getId(),
                    DeviceId.getDeviceModel()).enqueue(new Callback<WechatLoginResult>() {
                @Override
                public void onFailure(Call<WechatLoginResult> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<WechatLoginResult> call, Response<WechatLoginResult> response) {
                    WechatLoginResult resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        // All three writes happen before the callback runs.
                        UserInfoPrefs.putLoggedIn(act.getApplicationContext(), true);
                        UserInfoPrefs.putLoginType(act.getApplicationContext(), 1);
                        UserInfoPrefs.saveWechatLoginInfo(act.getApplicationContext(), resp);
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Phone login with the hashed password, verifyCode and the same device details wechatLogin
     * sends.
     */
    public static void login(Activity act, String phoneNum, String password, String verifyCode, UserInfoCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            DeviceInfo.Snapshot info = DeviceInfo.current();
            api.login(act.getApplicationContext().getPackageName(), phoneNum,
                    SystemUtils.md5Hex(password).toLowerCase(), UserInfoPrefs.getDeviceId(act.getApplicationContext()), info.getId(),
                    DeviceId.getDeviceModel(), verifyCode).enqueue(new Callback<UserInfoResponse>() {
                @Override
                public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                    UserInfoResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        // On 200 the user is marked logged in with login type 0 and the reply is
                        // saved; wechatLogin records type 1 instead.
                        UserInfoPrefs.putLoggedIn(act.getApplicationContext(), true);
                        UserInfoPrefs.putLoginType(act.getApplicationContext(), 0);
                        UserInfoPrefs.saveLoginInfo(act.getApplicationContext(), resp);
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else if (resp != null && resp.isUnprocessable()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Fetches the WeChat app id for this package, delivered as AppInfoResponse.appId; handling
     * matches resetPassword.
     */
    public static void queryWechatConfig(Activity act, AppInfoCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.queryWechatConfig(act.getApplicationContext().getPackageName()).enqueue(new Callback<AppInfoResponse>() {
                @Override
                public void onFailure(Call<AppInfoResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<AppInfoResponse> call, Response<AppInfoResponse> response) {
                    AppInfoResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Asks the server for a payment page for one VipItem; the caller receives the URL in
     * PayUrlResponse.
     */
    public static void requestPayUrl(Activity act, VipItem item, PayUrlCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            // For item.days 30 and item.name Monthly in an app named Foo, type is days30,
            // orderName is Foo(Monthly) and validityDays is 30; amount is item.price as text.
            String type = "days" + item.days;
            String orderName = String.format("%s(%s)", AppNames.getAppName(act.getApplicationContext()), item.name);
            String validityDays = String.valueOf(item.days);
            String amount = String.valueOf(item.price);
            // The returned pay_url is handed to the caller as is; this method opens nothing.
            api.chooseRechargeType(act.getApplicationContext().getPackageName(), type, orderName, validityDays, amount).enqueue(new Callback<PayUrlResponse>() {
                @Override
                public void onFailure(Call<PayUrlResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<PayUrlResponse> call, Response<PayUrlResponse> response) {
                    PayUrlResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Sends the same type, order name, days and amount fields as requestPayUrl to the WeChat
     * recharge endpoint; the reply carries the fields WechatPayResponse defines, including sign.
     */
    public static void requestWechatPay(Activity act, VipItem item, WechatPayCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            String type = "days" + item.days;
            String orderName = String.format("%s(%s)", AppNames.getAppName(act.getApplicationContext()), item.name);
            String validityDays = String.valueOf(item.days);
            String amount = String.valueOf(item.price);
            api.chooseWechatRechargeType(act.getApplicationContext().getPackageName(), type, orderName, validityDays, amount).enqueue(new Callback<WechatPayResponse>() {
                @Override
                public void onFailure(Call<WechatPayResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<WechatPayResponse> call, Response<WechatPayResponse> response) {
                    WechatPayResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Deletes the account on the server; local cleanup runs only once the server confirms.
     */
    public static void deleteAccount(Activity act, DeleteCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.delete(act.getApplicationContext().getPackageName()).enqueue(new Callback<DeleteResponse>() {
                @Override
                public void onFailure(Call<DeleteResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<DeleteResponse> call, Response<DeleteResponse> response) {
                    DeleteResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        // Clearing UserInfoPrefs and resetting ads both happen before the
                        // callback; on any failure local data is left as it was.
                        UserInfoPrefs.clear(act.getApplicationContext());
                        AdManagers.resetAds(act.getApplicationContext());
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Logs out on the server and, on success, does the same local cleanup as deleteAccount before
     * the callback.
     */
    public static void logout(Activity act, CheckCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.logout(act.getApplicationContext().getPackageName()).enqueue(new Callback<CheckResponse>() {
                @Override
                public void onFailure(Call<CheckResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void onResponse(Call<CheckResponse> call, Response<CheckResponse> response) {
                    CheckResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        UserInfoPrefs.clear(act.getApplicationContext());
                        AdManagers.resetAds(act.getApplicationContext());
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Shared by every request method; resp is null when Retrofit produced no body, and
     * showErrorDialog picks the dialog from it.
     */
    public static void handleError(Activity act, BaseResponse resp) {
        showErrorDialog(act, resp);
    }

    /**
     * Called from every onFailure above.
     */
    public static void showNetworkError(Activity act) {
        showWifiSettingsDialog(act);
    }

    /**
     * Creates a new OkHttpClient and Retrofit service on each call, so requests share no client or
     * connection pool; only the cookies stored in UserInfoPrefs carry a session between them.
     */
    public static UserApi createService(Context context) {
        // Cookie 以 JSON 形式保存在本地偏好设置中
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Each response's cookies are stored as one JSON string through putCookie,
                        // whatever the url.
                        UserInfoPrefs.putCookie(context, new Gson().toJson(cookies));
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Starts empty, so a missing or empty stored string sends no cookies.
                        List<Cookie> cookies = new ArrayList<>();

                        String json = UserInfoPrefs.getCookie(context);
                        if (!TextUtils.isEmpty(json)) {
                            // Gson rebuilds the Cookie objects reflectively from the JSON that
                            // toJson wrote in saveFromResponse.
                            cookies = new Gson().fromJson(json,
                                    new TypeToken<ArrayList<Cookie>>() {
                                    }.getType());
                        }

                        // The same stored list is offered for every url.
                        return cookies;
                    }
                })
                .build();

        // accountUrl is read on every call, so a change to it applies from the next request on;
        // Retrofit throws for a base URL not ending in '/', and the callers' catch blocks turn
        // that into a false result.
        return new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(PrivacyConfig.getInstance().accountUrl)
                .build()
                .create(UserApi.class);
    }

    /**
     * Chooses the dialog for a failed reply: the network dialog for null, a plain message for most
     * codes, and a membership prompt for 410.
     */
    public static void showErrorDialog(Activity act, BaseResponse resp) {
        // A screen the user has left has no window to show a dialog in.
        if (act.isFinishing() || act.isDestroyed()) {
            return;
        }
        // Without a parsed reply there is no desc to show.
        if (resp == null) {
            showWifiSettingsDialog(act);
            return;
        }

        // Any code but 410 shows desc with an OK button that only dismisses.
        if (resp.statusCode != 410) {
            new AlertDialog.Builder(act)
                    .setMessage(resp.description)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
        } else {
            // Status 410 replaces OK with the TextIds.VIP_ACTION button, which opens
            // VipDetailFragment.
            new AlertDialog.Builder(act)
                    .setMessage(resp.description)
                    .setPositiveButton(TextIds.VIP_ACTION, (dialog, which) -> {
                        // Only the logged-in flag is cleared here; other stored user data stays,
                        // unlike after logout and deleteAccount. The fragment is hosted by
                        // SmartFragmentActivity, named by class name in an extra, with extra_mode
                        // 3.
                        UserInfoPrefs.putLoggedIn(act.getApplicationContext(), false);
                        Intent intent = new Intent(act, SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name", VipDetailFragment.class.getName());
                        intent.putExtra("extra_mode", 3);
                        // Started from this Activity, so the new screen opens on top of it.
                        act.startActivity(intent);
                    })
                    .create()
                    .show();
        }
    }

    public static void showWifiSettingsDialog(Activity act) {
        // Checked again because showNetworkError reaches this dialog without passing through
        // showErrorDialog.
        if (act.isFinishing() || act.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(act)
                .setMessage(TextIds.NETWORK_ERROR)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // OK opens the system Wi-Fi settings screen rather than just closing.
                    act.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                })
                .create()
                .show();
    }
}
