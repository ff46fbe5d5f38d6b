package app.imagelayout;

import android.graphics.Bitmap;

import com.draveto.module.imagelayout.BitmapToLayout;

/**
 * Converts a bitmap into a layout string; the two calls on BitmapToLayout run in the order shown
 * before the result is read.
 */
public class BitmapLayoutHelper {

    public static String bitmapToLayoutString(Bitmap bitmap) {
        BitmapToLayout bitmapToLayout = new BitmapToLayout(bitmap);
        bitmapToLayout.a();
        return bitmapToLayout.b();
    }
}
