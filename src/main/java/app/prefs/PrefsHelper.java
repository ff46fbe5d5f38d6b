/*
 * Reads and writes one private SharedPreferences file named "smart_pref". Every method opens it
 * through the application context, so callers passing an Activity or Service share the same store.
 * Writes use commit(), which blocks until the value is on disk and returns whether it succeeded.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static final String smartPrefName = "smart_pref";

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(smartPrefName, Context.MODE_PRIVATE);
        // A key stored with another type, such as one written by putIntPref, makes these typed
        // getters throw ClassCastException instead of returning the default.
        return pref.getBoolean(key, defaultValue);
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(smartPrefName, Context.MODE_PRIVATE);
        return pref.getLong(key, defaultValue);
    }

    public static boolean hasPref(Context context, String key) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(smartPrefName, Context.MODE_PRIVATE);
        // True even when the stored value has a different type from the one the caller intends to
        // read.
        return pref.contains(key);
    }

    public static boolean putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(smartPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously and reports failure, unlike apply(); calling it on the
        // main thread blocks for the disk write.
        return editor.commit();
    }

    public static boolean putIntPref(Context context, String key, int value) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(smartPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putLongPref(Context context, String key, long value) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(smartPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        return editor.commit();
    }
}
