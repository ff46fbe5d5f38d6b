package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AssetUtils {
    public static final String assetUriPrefix = String.format("%s:///%s/", ContentResolver.SCHEME_FILE, "android_asset");

    public static Uri assetUri(String path) {
        return Uri.parse(String.format("%s%s", assetUriPrefix, path));
    }

    public static String createTimestampName(String extension) {
        // Locale.US keeps the digits ASCII whatever the device locale; the millisecond field
        // separates names made within the same second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);
        return sdf.format(System.currentTimeMillis()) + extension;
    }

    public static File getCacheFile(Context context, String name) {
        File file = context.getExternalCacheDir();
        // External cache is null when shared storage is unavailable, so internal cache is the
        // fallback.
        if (file == null) file = context.getCacheDir();
        return new File(file, name);
    }

    public static boolean assetExists(Context context, String fileName) {
        InputStream stream;
        try {
            // Existence is judged only by whether open succeeds; the stream is then closed unread.
            stream = context.getAssets().open(fileName);
        } catch (Exception ignored) {
            return false;
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
                // nop
            }
        }

        return true;
    }

    public static String readAssetText(Context context, String fileName) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets '\n', so the result ends with a newline even if the asset does
                // not; an empty asset gives "" and any failure gives null.
                builder.append(line).append('\n');
            }

            return builder.toString();
        } catch (Exception e) {
            Log.e("FileUtils", "readAssetsTextFile failed", e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                    // nop
                }
            }
        }
    }
}
