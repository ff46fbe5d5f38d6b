/*
 * Builds a device identifier string from the Android ID, or from a random UUID when that id cannot
 * be used. getPrefixedDeviceId asks getAndroidId for the id. When the id is non-empty, buildId
 * hashes it into a name-based UUID, with "2" appended to the prefix, so the same id always gives
 * the same result. When the id is empty or reading it throws, it uses a random UUID with "9"
 * appended instead. getDeviceModel is separate and returns the model name with all whitespace
 * removed.
 */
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
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // One specific constant value is mapped to an empty string, so callers treat it exactly
        // like a missing id.
        if ("9774d56d682e549c".equals(androidId)) {
            return "";
        }
        // Null also becomes "", so callers only need an emptiness check.
        return androidId == null ? "" : androidId;
    }

    public static String getDeviceModel() {
        String model = Build.MODEL;
        // The pattern \s* deletes every whitespace run, e.g. "Model X 2" becomes "ModelX2"; a null
        // MODEL gives "".
        return model != null ? model.trim().replaceAll("\\s*", "") : "";
    }

    // An empty seed yields a random id, otherwise the id is derived from the seed
    public static String buildId(String prefix, String seed) {
        // seed must not be null; only the empty string selects the random branch.
        if (seed.equals("")) {
            // A random version 4 UUID, different on every call; hyphen removal leaves 32 hex
            // digits after the prefix.
            return prefix + UUID.randomUUID().toString().replace("-", "");
        }
        // nameUUIDFromBytes gives a version 3 UUID from an MD5 hash of the bytes, so equal seeds
        // give equal ids; getBytes uses the platform default charset.
        return prefix + UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }

    public static String getDeviceId(Context context) {
        // With an empty prefix the result starts with "2" (id-based) or "9" (random).
        return getPrefixedDeviceId(context, "");
    }

    public static String getPrefixedDeviceId(Context context, String prefix) {
        try {
            String androidId = getAndroidId(context);
            if (!TextUtils.isEmpty(androidId)) {
                return buildId(prefix + "2", androidId);
            }
        } catch (Exception unused) {
        }
        // Reached when the id is null, empty or the excluded constant, or when reading it threw;
        // the result differs on every call.
        return buildId(prefix + "9", "");
    }
}
