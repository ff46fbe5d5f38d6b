/*
 * Describes one image with an original and a preview, each named by an MD5 string and a URL, and
 * resolves where to read them. loadOriginal prefers an asset, then a file cached under
 * "remotedata/rd", and only then downloads into that cache file with DownloadThread. It relays
 * progress and the final Uri to the activity's UI thread. Previews use a matching asset when one
 * exists and otherwise the preview URL, loaded with Glide.
 */
package app.remotedata;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import app.media.AssetUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteItem {

    public String originalUrl;
    public String originalMd5;
    public long originalSize;

    public String previewUrl;
    public String previewMd5;

    public boolean vip = false;

    /**
     * Volatile because the download thread clears it while loadOriginal reads it on the caller's
     * thread.
     */
    public volatile boolean downloading = false;


    public interface DownloadCallback {

        void onStart();

        void onProgress(long downloadedSize, long totalSize);

        void onResult(Uri result);

        boolean isCancelled();
    }

    /**
     * Returns 0 when the callback has already received the result, and -1 when a download was
     * started or one is already running; in the latter case this callback gets no result.
     */
    public int loadOriginal(Activity activity, DownloadCallback callback) {
        String assetFilePath = "remotedata/rd/" + this.originalMd5;
        if (AssetUtils.assetExists(activity.getApplicationContext(), assetFilePath)) {
            // Results found without downloading go to the callback on the calling thread, not
            // through runOnUiThread.
            callback.onResult(AssetUtils.assetUri(assetFilePath));
            return 0;
        }

        File cacheFile = AssetUtils.getCacheFile(activity.getApplicationContext(), assetFilePath);
        File cacheDir = AssetUtils.getCacheFile(activity.getApplicationContext(), "remotedata/rd");
        // Canonical paths resolve "..", so an MD5 value that would place the file outside the
        // cache folder yields a null result instead of a download.
        if (!isInsideDir(cacheDir, cacheFile)) {
            callback.onResult(null);
            return 0;
        }
        if (cacheFile.exists()) {
            callback.onResult(Uri.fromFile(cacheFile));
            return 0;
        }

        // Stops a second download of the same item; the flag is set before the thread starts,
        // so the thread's clearing of it always comes later.
        if (this.downloading) {
            return -1;
        }

        DownloadThread downloadThread = new DownloadThread(
            this.originalUrl, cacheFile, this.originalSize,
            new DownloadThread.DownloadListener() {
                @Override
                public void onStart() {
                    activity.runOnUiThread(callback::onStart);
                }

                @Override
                public void onConnected() {
                }

                @Override
                public void onProgress(long downloadedDataSize, long targetDataSize) {
                    activity.runOnUiThread(
                        () -> callback.onProgress(downloadedDataSize, targetDataSize));
                }

                @Override
                public void onFinished(int resultCode) {
                    activity.runOnUiThread(() -> {
                        if (resultCode == 0) {
                            callback.onResult(Uri.fromFile(cacheFile));
                        } else {
                            callback.onResult(null);
                        }
                    });
                    // Cleared on the download thread right after posting the result, so a later
                    // loadOriginal call can start again or find the cached file.
                    RemoteItem.this.downloading = false;
                }

                @Override
                public boolean isCancelled() {
                    // Polled on the download thread after every chunk, so the callback's
                    // isCancelled must work off the UI thread.
                    return callback.isCancelled();
                }
            });
        this.downloading = true;
        downloadThread.start();
        return -1;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator keeps a sibling folder whose name starts with the same text,
            // such as "rd2", from counting as inside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public final Uri getPreviewUri(Context context) {
        String assetFilePath = "remotedata/rp/" + this.previewMd5;
        if (AssetUtils.assetExists(context, assetFilePath)) {
            return AssetUtils.assetUri(assetFilePath);
        }
        return Uri.parse(previewUrl);
    }

    public void loadPreview(ImageView view) {
        Uri pic = getPreviewUri(view.getContext());
        Glide.with(view)
            .load(pic)
            .placeholder(DrawableResources.placeholder)
            .into(view);
    }


    public boolean isVip() {
        return this.vip;
    }

    public void parseJson(JSONObject jsonObject) throws JSONException {
        this.originalUrl = jsonObject.getString("original_url");
        this.originalMd5 = jsonObject.getString("original_md5");
        if (jsonObject.has("original_size")) {
            this.originalSize = jsonObject.getLong("original_size");
        } else {
            // Without "original_size", 1048576 bytes is the expected size until the server reports
            // a length.
            this.originalSize = 1048576L;
        }

        this.previewUrl = jsonObject.getString("preview_url");
        this.previewMd5 = jsonObject.getString("preview_md5");

        // vip stays false unless the JSON has the key; the four URL and MD5 fields are required,
        // and a missing one throws JSONException.
        if (jsonObject.has("vip")) {
            this.vip = jsonObject.getBoolean("vip");
        }
    }
}
