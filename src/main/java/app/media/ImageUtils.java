/*
 * Reads image dimensions and orientation from a URI and saves bitmaps into MediaStore.
 * getImageSize first asks MediaStore for width, height and rotation. If either dimension is
 * missing or zero, it decodes just the image header instead, and it swaps the pair when the
 * rotation is a quarter turn. Rotation comes from the MediaStore column when present, else from
 * EXIF via getExifOrientation. saveBitmap relies on MediaStoreUris.insertImage for the target row
 * and writes compressed bytes into it.
 */
package app.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.blankj.utilcode.util.CloseUtils;

import app.geometry.UriStreamOpener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {
    public static Size getImageSize(Context context, Uri imageUri) {
        // Try get dimensions from MediaStore
        String[] mediaStoreColumns = new String[]{MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.Images.ImageColumns.ORIENTATION};
        // The query can return null, for example when the provider doesn't answer; that case goes
        // straight to header decoding below.
        Cursor cursor = context.getContentResolver().query(imageUri, mediaStoreColumns, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int width = 0, height = 0;
            try {
                // A missing column throws and leaves both at 0, which routes to the decode
                // fallback.
                width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
                height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
            } catch (Exception e) {
                // Width or height unavailable
            }
            if (width != 0 && height != 0) {
                boolean isKnownInOrientation = false;
                boolean shouldSwap = false;
                try {
                    // A null rotation counts as unknown rather than 0 degrees, so EXIF gets a
                    // chance to supply it.
                    if (!cursor.isNull(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION))) {
                        int rotateDegrees = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
                        isKnownInOrientation = true;
                        shouldSwap = rotateDegrees == 90 || rotateDegrees == 270;
                    }
                } catch (Exception e) {
                    // Orientation unavailable
                }

                if (!isKnownInOrientation) {
                    // Try get orientation from EXIF instead
                    shouldSwap = shouldSwapDimensions(getExifOrientation(context, imageUri));
                }

                cursor.close();

                // Example: a 4000x3000 row with orientation 90 comes back as Size(3000, 4000).
                return shouldSwap ? new Size(height, width) : new Size(width, height);
            }
            cursor.close();
        }

        // Reached when there is no cursor or a dimension is zero; EXIF decides the swap here
        // because the header gives raw pixel dimensions.
        BitmapFactory.Options options = decodeBounds(context, imageUri);
        boolean shouldSwap = shouldSwapDimensions(getExifOrientation(context, imageUri));
        return shouldSwap ? new Size(options.outHeight,  options.outWidth) : new Size(options.outWidth, options.outHeight);
    }

    public static BitmapFactory.Options decodeBounds(Context context, Uri imageUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed and no pixels are allocated, so outWidth/outHeight are set but
        // decodeStream returns no bitmap.
        options.inJustDecodeBounds = true;
        InputStream stream = new UriStreamOpener(imageUri).openStream(context);
        if (stream != null) {
            BitmapFactory.decodeStream(stream, null, options);
            try {
                stream.close();
            } catch (IOException ignored) {
                // nop
            }
        }

        // If the stream can't be opened, the options come back undecoded.
        return options;
    }

    public static int getExifOrientation(Context context, Uri imageUri) {
        // ORIENTATION_NORMAL is returned whenever the tag is absent, unparsable or unreadable.
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        InputStream stream = null;
        try {
            Uri imageRequireOriginalUri = imageUri;
            // setRequireOriginal asks for unredacted metadata, and MediaStore grants that only
            // with ACCESS_MEDIA_LOCATION, so it is used only when that permission is held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                imageRequireOriginalUri = MediaStore.setRequireOriginal(imageUri);
            }

            stream = new UriStreamOpener(imageRequireOriginalUri).openStream(context);
            if (stream != null) {
                ExifInterface exif = new ExifInterface(stream);
                String value = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (value != null) {
                    // A non-numeric tag throws NumberFormatException here, which skips the close
                    // below and lands in the catch.
                    orientation = Integer.parseInt(value);
                }
                stream.close();
            }
        } catch (Exception ignored) {
            // A failed parse leaves the stream open; it is closed here.
            CloseUtils.closeIOQuietly(stream);
        }

        return orientation;
    }

    private static boolean shouldSwapDimensions(int orientation) {
        // EXIF 6 and 8 are 90 and 270 degree rotations, 5 is transpose and 7 transverse; each
        // exchanges width and height.
        return orientation == 5 || orientation == 6 || orientation == 8 || orientation == 7;
    }

    public static Uri saveBitmap(Context context, Bitmap bitmap, String extension) {
        // The MediaStore row is created before any bytes are written, so a failure after this
        // point must delete it.
        Uri uri = MediaStoreUris.insertImage(context, extension);
        OutputStream stream = new UriStreamOpener(uri).openOutputStream(context);
        if (stream != null) {
            try {
                // Quality 100 is maximal for JPEG; PNG is lossless and ignores it.
                if (".png".equalsIgnoreCase(extension)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } else if (".jpg".equalsIgnoreCase(extension)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }
            } catch (Exception e) {
                // On a compression failure the stream is closed and the empty inserted row removed.
                CloseUtils.closeIOQuietly(stream);
                context.getContentResolver().delete(uri, null, null);
                return null;
            }
            try {
                stream.close();
            } catch (Exception e) {
                // nop
            }
        }
        // Returns the inserted row's URI; when no output stream could be opened this row has had
        // no bytes written.
        return uri;
    }
}
