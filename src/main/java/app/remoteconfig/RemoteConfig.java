/*
 * Downloads a JSON object of settings and stores each key and value in the private "remote_config"
 * shared preferences. Static getters then read them back and need only a Context. update builds
 * the file URL and starts a TextDownloadThread, whose result is posted to the activity's UI
 * thread. There a non-empty body is saved before the optional StatusCallback gets the response
 * code. Values saved by an earlier run stay readable until a later save replaces them.
 */
package app.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class RemoteConfig {

    public final Activity activity;
    public final Context appContext;

    public RemoteConfig(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    public static String getRemoteString(Context context, String name) {
        SharedPreferences sp = context.getApplicationContext()
            .getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        String value = sp.getString(name, "");
        // An empty stored value is reported as null, the same as a missing key.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return null;
    }

    public static boolean hasRemoteKey(Context context, String name) {
        SharedPreferences sp = context.getApplicationContext()
            .getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        // True for any stored key, even one holding an empty string, and also for "param_count"
        // once any save has run.
        return sp.contains(name);
    }

    public static boolean getRemoteBooleanOrFalse(Context context, String name) {
        return getRemoteBoolean(context, name, false);
    }

    public static boolean getRemoteBoolean(Context context, String name, boolean defaultValue) {
        String value = getRemoteString(context, name);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Only the exact text "true" yields true; "TRUE" or "1" yields false, while an empty or
        // missing value yields defaultValue.
        return "true".equals(value);
    }

    private void notifyResult(String response, StatusCallback callback, int code) {
        // The download thread passes a non-empty body only with code 200, so only successful
        // downloads reach saveConfig.
        if (!TextUtils.isEmpty(response)) {
            saveConfig(response);
        }
        if (callback != null) {
            callback.onStatus(code);
        }
    }

    private void postResult(StatusCallback callback, int code, String response) {
        this.activity.runOnUiThread(() -> notifyResult(response, callback, code));
    }

    public final void saveConfig(String response) {
        SharedPreferences sp = this.appContext
            .getApplicationContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int count = 0;
        try {
            JSONObject root = new JSONObject(response);
            Iterator<String> iterator = root.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Non-string JSON values are coerced to their text form, so 5 is stored as "5".
                String value = root.getString(key);
                editor.putString(key, value);
                ++count;
            }
        } catch (Exception e) {
        }
        // If parsing fails part way, the pairs read before the failure are still written and
        // counted; JSON that does not parse at all writes only a count of 0.
        editor.putInt("param_count", count);
        // The editor only adds or replaces keys, so a key missing from a new response keeps its
        // earlier value.
        editor.apply();
    }

    public void update(
        String url,
        String resourceId,
        int versionCode) {
        update(url, resourceId, versionCode, null);
    }

    public void update(
        String url,
        String resourceId,
        int versionCode,
        StatusCallback callback) {
        // Locale.US keeps %d in ASCII digits; with url "base", package "pkg", resourceId "cfg" and
        // versionCode 3 the result is "base/pkg/cfg_3.json".
        String configUrl = String.format(Locale.US, "%s/%s/%s_%d.json",
            url, this.appContext.getPackageName(), resourceId, versionCode);

        TextDownloadThread textDownloadThread = new TextDownloadThread(
            configUrl, (code, response) -> postResult(callback, code, response));
        textDownloadThread.start();
    }

    public interface StatusCallback {

        void onStatus(int code);
    }
}
