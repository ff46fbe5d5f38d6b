package app.user.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.draveto.module.smartapp.base.SmartFragmentActivity;

import d.e.b.z.a;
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

import g.d0;
import g.q;
import g.r;
import g.z;

import j.d_2;
import j.f_2;
import j.t;
import j.u;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request here reports through its callback exactly once: failure always passes a null
 * response, so callers must check the flag before using it.
 */
public class PayManager {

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

    public static void bindDevice(Activity act, String appCode, String smsCode, String phoneNum, BindCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            // The SMS code is sent as a lowercase hex MD5, never in plain text; login hashes it
            // the same way.
            api.resetPassword(act.getApplicationContext().getPackageName(),
                    appCode, SystemUtils.md5Hex(smsCode).toLowerCase(), phoneNum).b(new f_2<BindResponse>() {
                @Override
                public void a(d_2<BindResponse> call, Throwable t) {
                    // Transport failure calls back first, then shows the network dialog on the
                    // activity.
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<BindResponse> call, t<BindResponse> response) {
                    BindResponse resp = response.a();
                    // A body that is null or has a non-200 status is treated as a server-side
                    // error.
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }

                        // A null body here shows the network dialog, the same as a transport
                        // failure.
                        handleError(act, resp);
                    }
                }
            });
        } catch (Exception e) {
            // Errors thrown while building the request only call back; no dialog is shown.
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void unbind(Activity act, String oldPhoneNum, UnbindCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.sendSmsVerifyCode(act.getApplicationContext().getPackageName(), oldPhoneNum).b(new f_2<UnbindResponse>() {
                @Override
                public void a(d_2<UnbindResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<UnbindResponse> call, t<UnbindResponse> response) {
                    UnbindResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void cancelOrder(Activity act, String appCode, CancelCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.alipaySyncNotify(act.getApplicationContext().getPackageName(),
                    appCode).b(new f_2<CancelResponse>() {
                @Override
                public void a(d_2<CancelResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<CancelResponse> call, t<CancelResponse> response) {
                    CancelResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void queryRegisterStatus(Activity act, String phoneNum, RegisterStatusCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.preCheck(act.getApplicationContext().getPackageName(), phoneNum).b(new f_2<RegisterStatusResponse>() {
                @Override
                public void a(d_2<RegisterStatusResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<RegisterStatusResponse> call, t<RegisterStatusResponse> response) {
                    RegisterStatusResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void queryPayHistory(Activity act, PayHistoryCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.queryBlPayInfo(act.getApplicationContext().getPackageName()).b(new f_2<PayHistoryResponse>() {
                @Override
                public void a(d_2<PayHistoryResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<PayHistoryResponse> call, t<PayHistoryResponse> response) {
                    PayHistoryResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        // Expiry is stored before the membership check so that check reads the
                        // fresh value.
                        UserInfoPrefs.saveExpireInfo(act.getApplicationContext(), resp);
                        // Ads are hidden only on a valid membership; a lapsed one leaves ad state
                        // unchanged here.
                        if (UserInfoPrefs.isMembershipValid(act.getApplicationContext())) {
                            if (AdManagers.isAdEnabled()) {
                                AdManagers.hideAds(act.getApplicationContext());
                            }
                        }
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void purchase(Activity act, String code, ExchangeCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            DeviceInfo.Snapshot info = DeviceInfo.current();
            api.wechatLogin(act.getApplicationContext().getPackageName(),
                    code, UserInfoPrefs.getDeviceId(act.getApplicationContext()), info.getId(),
                    DeviceId.getDeviceModel()).b(new f_2<WechatLoginResult>() {
                @Override
                public void a(d_2<WechatLoginResult> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<WechatLoginResult> call, t<WechatLoginResult> response) {
                    WechatLoginResult resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        // Login type 1 marks this path; the phone login uses 0.
                        UserInfoPrefs.putLoggedIn(act.getApplicationContext(), true);
                        UserInfoPrefs.putLoginType(act.getApplicationContext(), 1);
                        // Preferences are written before the callback so its handler sees the
                        // logged-in state.
                        UserInfoPrefs.saveWechatLoginInfo(act.getApplicationContext(), resp);
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void login(Activity act, String phoneNum, String smsCode, String referralCode, UserInfoCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            DeviceInfo.Snapshot info = DeviceInfo.current();
            api.login(act.getApplicationContext().getPackageName(), phoneNum,
                    SystemUtils.md5Hex(smsCode).toLowerCase(), UserInfoPrefs.getDeviceId(act.getApplicationContext()), info.getId(),
                    DeviceId.getDeviceModel(), referralCode).b(new f_2<UserInfoResponse>() {
                @Override
                public void a(d_2<UserInfoResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<UserInfoResponse> call, t<UserInfoResponse> response) {
                    UserInfoResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        UserInfoPrefs.putLoggedIn(act.getApplicationContext(), true);
                        // Login type 0 marks the phone login path.
                        UserInfoPrefs.putLoginType(act.getApplicationContext(), 0);
                        UserInfoPrefs.saveLoginInfo(act.getApplicationContext(), resp);
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else if (resp != null && resp.isUnprocessable()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void queryAppInfo(Activity act, AppInfoCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.queryWechatConfig(act.getApplicationContext().getPackageName()).b(new f_2<AppInfoResponse>() {
                @Override
                public void a(d_2<AppInfoResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<AppInfoResponse> call, t<AppInfoResponse> response) {
                    AppInfoResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void requestPayUrl(Activity act, VipItem item, PayUrlCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            // Example: 30 days gives type "days30" and validityDays "30".
            String type = "days" + item.days;
            // Example: an app name "App" and item name "Month" give "App(Month)".
            String orderName = String.format("%s(%s)", AppNames.getAppName(act.getApplicationContext()), item.name);
            String validityDays = String.valueOf(item.days);
            String amount = String.valueOf(item.price);
            api.chooseRechargeType(act.getApplicationContext().getPackageName(), type, orderName, validityDays, amount).b(new f_2<PayUrlResponse>() {
                @Override
                public void a(d_2<PayUrlResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<PayUrlResponse> call, t<PayUrlResponse> response) {
                    PayUrlResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void requestWechatPay(Activity act, VipItem item, WechatPayCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            // Built the same way as requestPayUrl so both payment paths send matching order
            // fields.
            String type = "days" + item.days;
            String orderName = String.format("%s(%s)", AppNames.getAppName(act.getApplicationContext()), item.name);
            String validityDays = String.valueOf(item.days);
            String amount = String.valueOf(item.price);
            api.chooseWechatRechargeType(act.getApplicationContext().getPackageName(), type, orderName, validityDays, amount).b(new f_2<WechatPayResponse>() {
                @Override
                public void a(d_2<WechatPayResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<WechatPayResponse> call, t<WechatPayResponse> response) {
                    WechatPayResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void deleteAccount(Activity act, DeleteCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.delete(act.getApplicationContext().getPackageName()).b(new f_2<DeleteResponse>() {
                @Override
                public void a(d_2<DeleteResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<DeleteResponse> call, t<DeleteResponse> response) {
                    DeleteResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        // Local user data is cleared only after the server confirms the deletion.
                        UserInfoPrefs.clear(act.getApplicationContext());
                        AdManagers.resetAds(act.getApplicationContext());
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void checkAccount(Activity act, CheckCallback callback) {
        try {
            UserApi api = createService(act.getApplicationContext());
            api.logout(act.getApplicationContext().getPackageName()).b(new f_2<CheckResponse>() {
                @Override
                public void a(d_2<CheckResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkError(act);
                }

                @Override
                public void b(d_2<CheckResponse> call, t<CheckResponse> response) {
                    CheckResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        // A confirmed response clears stored user data and resets ads, the same as
                        // a deletion.
                        UserInfoPrefs.clear(act.getApplicationContext());
                        AdManagers.resetAds(act.getApplicationContext());
                        if (callback != null) {
                            callback.onResult(true, response.a());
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

    public static void handleError(Activity act, BaseResponse resp) {
        showErrorDialog(act, resp);
    }

    public static void showNetworkError(Activity act) {
        showWifiSettingsDialog(act);
    }

    /**
     * A new client and service are built on every call, and all of them read and write one stored
     * cookie value.
     */
    public static UserApi createService(Context context) {
        // Cookie 以 JSON 形式保存在本地偏好设置中
        d0 client = new d0.b_2()
                .d(new r() {
                    @Override
                    public void a(z url, List<q> cookies) {
                        // Each save replaces the stored list with the cookies of this response,
                        // rather than merging them with earlier ones.
                        UserInfoPrefs.putCookie(context, new d.e.b.f_2().r(cookies));
                    }

                    @Override
                    public List<q> b(z url) {
                        // With nothing stored, an empty list is returned, so no cookies are sent.
                        List<q> cookies = new ArrayList<>();

                        String json = UserInfoPrefs.getCookie(context);
                        if (!TextUtils.isEmpty(json)) {
                            cookies = new d.e.b.f_2().j(json,
                                    new a<ArrayList<q>>() {
                                    }.getType());
                        }

                        return cookies;
                    }
                })
                .b();

        return new u.b_2()
                .f(client)
                .a(j.z.a.a.f())
                .b(PrivacyConfig.getInstance().accountUrl)
                .d()
                .b(UserApi.class);
    }

    public static void showErrorDialog(Activity act, BaseResponse resp) {
        // A missing body is handled the same as a network failure.
        if (resp == null) {
            showWifiSettingsDialog(act);
            return;
        }

        // Any status other than 410 gets a plain dialog showing the server's description.
        if (resp.statusCode != 410) {
            new AlertDialog.Builder(act)
                    .setMessage(resp.description)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(act)
                    .setMessage(resp.description)
                    .setPositiveButton(TextIds.VIP_ACTION, (dialog, which) -> {
                        // On 410 the user is marked logged out before being sent to the VIP detail
                        // screen.
                        UserInfoPrefs.putLoggedIn(act.getApplicationContext(), false);
                        Intent intent = new Intent(act, SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name", VipDetailFragment.class.getName());
                        // Mode 3 is passed through unchanged to the fragment host.
                        intent.putExtra("extra_mode", 3);
                        act.startActivity(intent);
                    })
                    .create()
                    .show();
        }
    }

    public static void showWifiSettingsDialog(Activity act) {
        new AlertDialog.Builder(act)
                .setMessage(TextIds.NETWORK_ERROR)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The OK button opens the system Wi-Fi settings instead of only closing the
                    // dialog.
                    act.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                })
                .create()
                .show();
    }
}
