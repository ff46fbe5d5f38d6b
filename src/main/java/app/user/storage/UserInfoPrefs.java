/*
 * Keeps the signed-in user's session in one private SharedPreferences file. This covers the
 * identity from either login reply, the cookie, the device id, a login flag, and a membership
 * expiry derived from pay history. Every accessor opens the file through the application context
 * and writes with apply, so a write is visible to later reads in the same process before it
 * reaches disk. isMembershipValid and isClockSkewed return false until saveExpireInfo has stored a
 * nonzero expiry, along with the clock snapshots those checks compare against.
 */
package app.user.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import app.user.api.PayHistoryItem;
import app.user.api.PayHistoryResponse;
import app.user.api.UserInfoResponse;
import app.user.api.WechatLoginResult;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class UserInfoPrefs {

    private static final String SP_NAME = "user_info_pref";

    /**
     * Stored as an int that defaults to 0; the values are not interpreted here.
     */
    private static final String KEY_LOGIN_TYPE = "key_login_type"; // 登陆类型
    private static final String KEY_PHONE_NUMBER = "key_phone_number"; // 手机号码
    private static final String KEY_WECHAT_NICKNAME = "key_wechat_nickname"; // 微信名称

    // 到期时间
    private static final String KEY_EXPIRE_TIME = "key_expire_time";

    // 记录时间变化
    private static final String KEY_SERVER_TIME = "key_server_time"; // 获取的服务器时间
    /**
     * These three snapshots, all in milliseconds, are written together by saveExpireInfo and form
     * the reference point for isClockSkewed and isMembershipValid.
     */
    private static final String KEY_CURRENT_TIME = "key_current_time"; // System.currentTimeMillis
    private static final String KEY_ELAPSED_REALTIME = "key_elapsed_realtime"; // System.elapsedRealTime

    private static final String KEY_COOKIE = "key_cookie";
    private static final String KEY_DEVICE_ID = "key_device_id";
    private static final String KEY_USER_ID = "key_user_id";

    private static final String KEY_IS_LOGIN = "key_is_login";
    private static final String KEY_CREATE_TIMESTAMP = "key_create_timestamp";

    private static final String KEY_HEAD_IMG_URL = "key_head_img_url";

    public static String getCookie(Context context) {
        return getString(context, KEY_COOKIE, "");
    }

    public static void putCookie(Context context, String cookie) {
        putString(context, KEY_COOKIE, cookie);
    }

    public static long getCreateTimestamp(Context context) {
        return getLong2(context, KEY_CREATE_TIMESTAMP, 0L);
    }

    public static void putCreateTimestamp(Context context, long value) {
        putLong(context, KEY_CREATE_TIMESTAMP, value);
    }

    public static String getDeviceId(Context context) {
        return getString(context, KEY_DEVICE_ID, "");
    }

    public static void putDeviceId(Context context, String deviceId) {
        putString(context, KEY_DEVICE_ID, deviceId);
    }

    public static void putLoginType(Context context, int loginType) {
        putInt(context, KEY_LOGIN_TYPE, loginType);
    }

    public static int getLoginType(Context context) {
        return getInt(context, KEY_LOGIN_TYPE, 0);
    }

    public static void putPhoneNumber(Context context, String phoneNumber) {
        putString(context, KEY_PHONE_NUMBER, phoneNumber);
    }

    public static String getPhoneNumber(Context context) {
        return getString(context, KEY_PHONE_NUMBER, "");
    }

    public static void putWechatNickname(Context context, String nickname) {
        putString(context, KEY_WECHAT_NICKNAME, nickname);
    }

    public static String getWechatNickname(Context context) {
        return getString(context, KEY_WECHAT_NICKNAME, "");
    }

    public static String getHeadImgUrl(Context context) {
        return getString(context, KEY_HEAD_IMG_URL, "");
    }

    public static void putUserId(Context context, long userId) {
        putLong(context, KEY_USER_ID, userId);
    }

    public static void putHeadImgUrl(Context context, String headImgUrl) {
        putString(context, KEY_HEAD_IMG_URL, headImgUrl);
    }

    public static boolean isLoggedIn(Context context) {
        return getBoolean(context, KEY_IS_LOGIN, false);
    }

    public static void putLoggedIn(Context context, boolean isLoggedIn) {
        putBoolean(context, KEY_IS_LOGIN, isLoggedIn);
    }

    /**
     * The reply times are in seconds, so createTs is scaled to milliseconds. This stores the phone
     * number but not the nickname, and it does not set the login flag or the login type.
     */
    public static void saveLoginInfo(Context context, UserInfoResponse response) {
        putUserId(context, response.userId);
        putDeviceId(context, response.deviceUuid);
        putPhoneNumber(context, response.phoneNum);
        putHeadImgUrl(context, response.headImgUrl);
        putCreateTimestamp(context, response.createTs * 1000L);
    }

    /**
     * With a null payHistory nothing is written, so the previous expiry and snapshots stay. An
     * empty list stores expiry 0, which makes isMembershipValid false.
     */
    public static void saveExpireInfo(Context context, PayHistoryResponse response) {
        if (response.payHistory == null) return;

        long expireTime = 0L;

        // 按照购买的时间排序
        Collections.sort(response.payHistory,
                (o1, o2) -> Long.compare(o1.buyTs, o2.buyTs));
        // The sort reorders the response's own list in place. Purchases stack. Example: a 30-day
        // buy at 0 s gives an expiry of 2,592,000,000 ms. A second 30-day buy at 864,000,000 ms
        // falls before that expiry, so the expiry becomes 5,184,000,000 ms. A buy made after the
        // expiry starts from its own time.
        for (int i = 0; i < response.payHistory.size(); i++) {
            PayHistoryItem item = response.payHistory.get(i);

            // buy_ts 单位：秒
            // recharge_days 单位：天
            long rechargeDays = item.rechargeDays * 86400000L;
            long buyTime = item.buyTs * 1000L;

            if (buyTime < expireTime) {
                // 当前购买的会员，到期时间由上一个算起
                expireTime += rechargeDays;
            } else {
                // 否则，按本次购买的时间算起
                expireTime = buyTime + rechargeDays;
            }
        }

        putLong(context, KEY_EXPIRE_TIME, expireTime);

        putLong(context, KEY_CURRENT_TIME, System.currentTimeMillis());
        putLong(context, KEY_ELAPSED_REALTIME, SystemClock.elapsedRealtime());
        // nowTs comes from the server in seconds, so it anchors isMembershipValid to server time
        // instead of the device clock.
        putLong(context, KEY_SERVER_TIME, response.nowTs * 1000L);
    }

    /**
     * Same as saveLoginInfo for the wechat reply, but it stores the nickname instead of the phone
     * number.
     */
    public static void saveWechatLoginInfo(Context context, WechatLoginResult response) {
        putUserId(context, response.userId);
        putDeviceId(context, response.deviceUuid);
        putWechatNickname(context, response.wechatNickname);
        putHeadImgUrl(context, response.headImgUrl);
        putCreateTimestamp(context, response.createTimestamp * 1000L);
    }

    /**
     * Removes every key, so isLoggedIn becomes false and the zero expiry makes isMembershipValid
     * false.
     */
    public static void clear(Context context) {
        SharedPreferences p = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.clear();
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        return p.getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        return p.getInt(key, defValue);
    }

    public static long getLong2(Context context, String key, long defValue) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        return p.getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        return p.getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Each put opens its own editor, so multi-field saves such as saveLoginInfo are separate
     * writes rather than one batch.
     */
    public static void putLong(Context context, String key, long value) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static long getExpireTime(Context context) {
        return getLong2(context, KEY_EXPIRE_TIME, 0L);
    }

    /**
     * An unset expiry formats the epoch (1970/01/01 UTC) in the default time zone, which can show
     * as 1969/12/31 west of UTC.
     */
    public static String getExpireDateText(Context context) {
        Date expireDate = new Date(getLong2(context, KEY_EXPIRE_TIME, 0L));
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return format.format(expireDate);
    }

    /**
     * currentTimeMillis minus elapsedRealtime is the wall-clock time of boot, and it stays fixed
     * while nothing changes. A shift over 60 s means the wall clock was changed or the device
     * rebooted after the sync. Example: the saved values 1,000,000 and 400,000 give 600,000;
     * readings of 2,000,000 and 1,300,000 now give 700,000. The delta is 100,000 ms, so the result
     * is true.
     */
    public static boolean isClockSkewed(Context context) {
        long expireTime = getExpireTime(context);
        if (expireTime == 0L) return false;

        long createTime = getLong2(context, KEY_CURRENT_TIME, 0L);
        long deltaTime = createTime - getLong2(context, KEY_ELAPSED_REALTIME, 0L);

        long delta = System.currentTimeMillis() - SystemClock.elapsedRealtime() - deltaTime;
        return Math.abs(delta) > 60 * 1000L;
    }

    /**
     * Estimates now as the server time at sync plus the boot time elapsed since, so the device
     * wall clock does not affect the result. Example: server 5,000,000, saved elapsed 200,000 and
     * elapsed now 260,000 give 5,060,000. After a reboot elapsedRealtime restarts lower, so the
     * estimate can fall behind the real time.
     */
    public static boolean isMembershipValid(Context context) {
        long expireTime = getExpireTime(context);
        if (expireTime == 0L) return false;

        // 以记录的服务器时间加上之后经过的开机时间估算当前时间
        long createTime = getLong2(context, KEY_ELAPSED_REALTIME, 0L);
        long deltaTime = getLong2(context, KEY_SERVER_TIME, 0L);
        long time = deltaTime + (SystemClock.elapsedRealtime() - createTime);
        return time < expireTime;
    }

}
