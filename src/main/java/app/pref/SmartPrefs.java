package app.pref;

import androidx.annotation.NonNull;

import d.b.a.d.v;

public class SmartPrefs {
    /**
     * Returns the store named "smart_pref" via the single-letter helper; the 0 is passed
     * unchanged.
     */
    public static v getPrefs() {
        return v.d("smart_pref", 0);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        getPrefs().h(key, value, true);
    }
}
