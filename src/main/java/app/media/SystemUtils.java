/*
 * Hashing and hex helpers plus screen-width and density conversions. md5Hex chains string bytes to
 * md5 to toHexString, with null passed through at each step. The screen-width and dp/px methods
 * read window or system display metrics.
 */
package app.media;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import java.security.MessageDigest;

public class SystemUtils {
    public static byte[] md5(byte[] rawKey) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            Log.e("Utils", "MD5 failed: ", e);
        }
        // Returns null when the MD5 algorithm cannot be obtained.
        return md != null ? md.digest(rawKey) : null;
    }

    public static String toHexString(byte[] value) {
        if (value == null) {
            return null;
        }
        final char[] hexDigits = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder(2 * value.length);
        for (int i = 0; i < value.length; i++) {
            // The & 0x0f masks away sign extension: byte -1 (0xFF) shifted right by 4 is still -1,
            // and masking makes it 15, giving "FF".
            sb.append(hexDigits[(value[i] >> 4) & 0x0f]).append(hexDigits[value[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String md5Hex(String string) {
        if (string == null) {
            return null;
        }
        byte[] bytes = string.getBytes();
        return toHexString(md5(bytes));
    }

    public static int getScreenWidth(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            // Insets of the system bars, regardless of their visibility
            WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            // From API 30 the width is the window bounds minus left and right system-bar insets,
            // with the bars counted even when hidden.
            return metrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            @SuppressWarnings("deprecation")
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            // Before API 30 the deprecated display metrics supply the width directly.
            return metrics.widthPixels;
        }
    }

    public static int dpToPx(float dp) {
        // The added 0.5 rounds to nearest for positive values: 10dp at density 2.75 is 27.5, and
        // 27.5 + 0.5 truncates to 28px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
