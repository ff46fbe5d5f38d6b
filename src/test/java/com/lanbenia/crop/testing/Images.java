package com.lanbenia.crop.testing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test images: a picture of two colour halves, written as a PNG file the app can open.
 */
public class Images {
    public static final int LEFT = Color.RED;
    public static final int RIGHT = Color.BLUE;

    public static Uri twoHalves(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? LEFT : RIGHT);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    public static Bitmap read(Uri uri) throws Exception {
        return android.graphics.BitmapFactory.decodeStream(
                RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    /** Lets background work (AsyncTask, posts) finish, running the main looper between waits. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
