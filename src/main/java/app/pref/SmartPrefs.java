package app.pref;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;

public class SmartPrefs {
    /**
     * Returns the store named "smart_pref" via the single-letter helper; the 0 is passed
     * unchanged.
     */
    public static SPUtils getPrefs() {
        return SPUtils.getInstance("smart_pref", 0);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        getPrefs().put(key, value, true);
    }
}
