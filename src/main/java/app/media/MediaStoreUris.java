/*
 * Creates MediaStore image rows. insertImage fills in a timestamp display name, add and modify
 * times, the time taken and, for PNG, a MIME type, then inserts into the collection that
 * getImageCollectionUri chooses for the SDK level. The caller writes the image bytes into the
 * returned URI.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class MediaStoreUris {
    public static Uri insertImage(Context context, String extension) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues imageDetails = new ContentValues();

        long now = System.currentTimeMillis();
        imageDetails.put(MediaStore.MediaColumns.DISPLAY_NAME, AssetUtils.createTimestampName(extension));
        // DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN below is in milliseconds,
        // so the same clock reading is stored at two scales.
        imageDetails.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        imageDetails.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        if (".png".equalsIgnoreCase(extension)) {
            imageDetails.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        }
        imageDetails.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);

        return resolver.insert(getImageCollectionUri(), imageDetails);
    }

    public static Uri getImageCollectionUri() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and later the collection is named by volume; the primary external volume
            // matches the legacy EXTERNAL_CONTENT_URI used on older releases.
            return MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
    }
}
