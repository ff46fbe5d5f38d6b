package com.lanbenia.crop.model.event;

import android.graphics.Bitmap;

/**
 * The composed image, handed from the use screen to the share screen.
 */
public class SubmitContentBitmapEvent {
    private final Bitmap bitmap;

    /**
     * Holds the same Bitmap object, not a copy, so the share screen reads what the use screen
     * drew.
     */
    public SubmitContentBitmapEvent(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
