/*
 * Runs a native image segmentation that fills a new bitmap from a colored input. The static block
 * loads the native cut library once, when the class is first initialized. init maps two TFLite
 * model files through ModelFileLoader into a native context. cutImage passes that context and both
 * bitmaps to nativeCut, and close releases the context, so init must run before the other two.
 */
package com.draveto.module.cut;

import android.content.Context;
import android.graphics.Bitmap;

import app.media.ModelFileLoader;

import java.nio.ByteBuffer;

public class Cut {
    static {
        System.loadLibrary("cut");
    }

    /**
     * Stays 0 until init stores the native context; cutImage and close pass it on as it is.
     */
    public long handle;

    public Bitmap cutImage(final Bitmap colored, int imgWidth, int imgHeight) {
        Bitmap grayscaleBitmap = Bitmap.createBitmap(colored.getWidth(), colored.getHeight(),
                                                     Bitmap.Config.ARGB_8888);
        int result = nativeCut(handle, colored, grayscaleBitmap, imgWidth, imgHeight);
        // Any nonzero native result discards the output bitmap and returns null.
        if (result != 0) {
            return null;
        }
        return grayscaleBitmap;
    }

    /**
     * @param context A {@link Context}.
     */
    public void init(Context context) {
        // Initialize TFLite.
        handle = nativeInitContext(
                ModelFileLoader.mapModelFile(context, "cut/lite-model_deeplabv3_1_metadata_2.tflite"),
                ModelFileLoader.mapModelFile(context, "cut/hair_segmentation.tflite")
                                  );
    }

    public void close() {
        nativeCloseContext(handle);
    }

    public native long nativeInitContext(ByteBuffer deeplabModel, ByteBuffer hairClassifierModel);

    public native void nativeCloseContext(long contextHandle);

    public final native int nativeCut(
            long contextHandle, Bitmap coloredImg, Bitmap grayscaleImg, int width, int height);

}
