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

    /** A picture of one colour. */
    public static Bitmap plain(int color) {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static Uri twoHalves(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // For an odd width the right half gets the extra column. With width 5, columns 0
                // and 1 are LEFT and columns 2 to 4 are RIGHT.
                bitmap.setPixel(x, y, x < width / 2 ? LEFT : RIGHT);
            }
        }
        // nanoTime keeps repeated calls from overwriting each other's file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Whether some pixel of the bitmap is within a small distance of the colour (JPEG shifts colours). */
    public static boolean contains(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            // This sums the RGB differences and ignores alpha. A pixel (250,5,0) against red
            // (255,0,0) gives 5+5+0=10, which counts as a match.
            if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                    + Math.abs(Color.blue(pixel) - Color.blue(color)) < 40) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap read(Uri uri) throws Exception {
        return android.graphics.BitmapFactory.decodeStream(
                RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    /** Lets background work (AsyncTask, posts) finish, running the main looper between waits. */
    public static void settle() throws InterruptedException {
        // This waits about 1.2 s of real time and advances the looper 1.2 s. Work that takes
        // longer is not awaited.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(100);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
