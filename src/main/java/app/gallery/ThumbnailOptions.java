package app.gallery;

import com.bumptech.glide.request.RequestOptions;

/**
 * How the gallery loads its thumbnails.
 */
public final class ThumbnailOptions {
    /**
     * Thumbnails are requested at 320 by 320 pixels rather than at the image's full size.
     */
    public static final RequestOptions REQUEST_OPTIONS = new RequestOptions().override(320, 320);
}
