package com.lanbenia.crop.model.event;

import android.net.Uri;

/**
 * Posted by the result screen's "use" when the crop was asked for by another app: the crop screen
 * hands this image back to that app.
 */
public class ResultShouZhangEvent {
    private final Uri resultUri;

    /**
     * One event carries one image. The crop screen turns this URI into a file URI before returning
     * it.
     */
    public ResultShouZhangEvent(Uri resultUri) {
        this.resultUri = resultUri;
    }

    public Uri getResultUri() {
        return resultUri;
    }
}
