package app.crop.core.util;

import android.app.Activity;
import android.os.Build;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;

/**
 * Runs a save to the album once storage may be written: at once from Android 10, where the album
 * needs no permission, else after the user grants it. Then runs the done action.
 */
public class StoragePermission {

    public static void request(Activity activity, Runnable save, Runnable done) {
        // From Android 10 no permission is asked. Save and done run at once, save first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            save.run();
            done.run();
            return;
        }
        PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                save.run();
                done.run();
            }

            // On denial neither save nor done runs, so the caller hears nothing back.
            @Override
            public void onDenied() {
            }
        }).request();
    }
}
