package app.device.id;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceId {
    @SuppressLint({"HardwareIds"})
    public static String getAndroidId(Context context) {
        // A null id is returned as an empty string, so callers only need to test for empty.
        String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // This one literal value is treated the same as having no id.
        if ("9774d56d682e549c".equals(string)) {
            return "";
        }
        return string == null ? "" : string;
    }

    public static String getDeviceModel() {
        String str = Build.MODEL;
        // The pattern removes every whitespace character, including spaces inside the model name,
        // not just at the ends.
        return str != null ? str.trim().replaceAll("\\s*", "") : "";
    }

    // An empty seed yields a random id, otherwise the id is derived from the seed
    public static String buildId(String str, String str2) {
        // str2 must not be null; only the empty string selects the random branch.
        if (str2.equals("")) {
            return str + UUID.randomUUID().toString().replace("-", "");
        }
        // nameUUIDFromBytes gives the same UUID for the same bytes, so an id from the same seed is
        // stable across calls. With dashes removed, the suffix is always 32 hex characters after
        // the prefix.
        return str + UUID.nameUUIDFromBytes(str2.getBytes()).toString().replace("-", "");
    }

    public static String getDeviceId(Context context) {
        return getPrefixedDeviceId(context, "");
    }

    /**
     * The digit appended to the prefix records the source: "2" for an id derived from the Android
     * id, "9" for a random one that changes on every call.
     */
    public static String getPrefixedDeviceId(Context context, String str) {
        try {
            String androidId = getAndroidId(context);
            if (!TextUtils.isEmpty(androidId)) {
                return buildId(str + "2", androidId);
            }
        } catch (Exception unused) {
        }
        // This is reached when the Android id is empty or reading it threw.
        return buildId(str + "9", "");
    }
}
