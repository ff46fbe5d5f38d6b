package app.imagelayout;

import android.graphics.Bitmap;

import com.draveto.module.imagelayout.BitmapToLayout;

/**
 * Converts a bitmap into a layout string; the outlines are traced before the layout is read.
 */
public class BitmapLayoutHelper {

    public static String bitmapToLayoutString(Bitmap bitmap) {
        BitmapToLayout bitmapToLayout = new BitmapToLayout(bitmap);
        bitmapToLayout.traceOutlines();
        return bitmapToLayout.toLayoutJson();
    }
}
