/*
 * Static helpers over one private key-value store, which getPrefs returns.
 */
package app.pref;

import android.content.Context;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;

public class SmartPrefs {
    /**
     * Returns the private store named "smart_pref".
     */
    public static SPUtils getPrefs() {
        return SPUtils.getInstance("smart_pref", Context.MODE_PRIVATE);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        // Passing true makes SPUtils commit the write synchronously before this returns.
        getPrefs().put(key, value, true);
    }
}
