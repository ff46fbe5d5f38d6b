/*
 * Downloads one URL into a file on a background thread, resuming from a ".temp" file beside the
 * target. It renames that file into place only when the whole body was written. It reports to a
 * DownloadListener on its own thread: onStart, then onConnected after a successful response with a
 * body, throttled onProgress calls, and onFinished with 0 for success, 1 for failure or 2 for
 * cancellation. A failed or cancelled run leaves the temp file, so a later run with the same
 * target continues from its length.
 */
package app.remotedata;

import android.os.Process;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadThread extends Thread {

    public final String url;
    public final File toFile;
    /**
     * Used as the progress total unless the server reports a content length.
     */
    public final long expectFileSize;
    public final DownloadListener listener;

    public DownloadThread(
        String url, File toFile, long expectFileSize, DownloadListener listener) {
        this.url = url;
        this.toFile = toFile;
        this.expectFileSize = expectFileSize;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (this.listener == null) {
            Log.d("DownloadThread", "null callback");
            return;
        }

        // Starts as failure, so every early exit reports 1 without setting it.
        int errorCode = 1;
        this.listener.onStart();

        File parentDir = this.toFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                this.listener.onFinished(errorCode);
                return;
            }
        }

        File tempFile = new File(this.toFile.getAbsolutePath() + ".temp");

        RandomAccessFile tempRandomAccessFile = null;
        InputStream inputStream = null;
        long downloadedDataSize = 0;
        long targetDataSize = this.expectFileSize;
        try {
            if (tempFile.exists()) {
                downloadedDataSize = tempFile.length();
            }

            tempRandomAccessFile = new RandomAccessFile(tempFile, "rw");
            // Seeking to the old length makes new bytes follow what an earlier attempt stored;
            // with no temp file the offset is 0.
            tempRandomAccessFile.seek(downloadedDataSize);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            final long downloadedDataSize_ = downloadedDataSize;
            // Resume the download from the bytes already stored in the temp file.
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .addHeader("RANGE", "bytes=" + downloadedDataSize_ + "-")
                .build()));


            // Retrofit requires a base URL; an absolute url passed to download replaces it.
            Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl("https://cdn.example")
                .build();

            DownloadService service = retrofit.create(DownloadService.class);

            Response<ResponseBody> response = service.download(this.url)
                .execute();

            if (!response.isSuccessful()) {
                this.listener.onFinished(errorCode);
                return;
            }

            ResponseBody body = response.body();

            if (body == null) {
                this.listener.onFinished(errorCode);
                return;
            }

            this.listener.onConnected();

            // A server that ignores the range sends the whole file (200, not 206), so the bytes
            // kept from the earlier attempt are dropped and writing starts over.
            if (response.code() != 206 && downloadedDataSize > 0) {
                // setLength(0) also moves the file pointer, which sat at the old length, back to
                // 0, so the full body is written from the start.
                tempRandomAccessFile.setLength(0);
                downloadedDataSize = 0;
            }

            long contentLength = body.contentLength();
            if (contentLength > 0) {
                // With 300 bytes kept and a 206 body of 700 bytes the total is 1000; after a 200
                // reset it is just the body length.
                targetDataSize = contentLength + downloadedDataSize;
            }

            byte[] buffer = new byte[4096];

            int length;
            long lastProgressUpdateTime = System.currentTimeMillis();
            inputStream = body.byteStream();
            while ((length = inputStream.read(buffer)) > 0) {
                tempRandomAccessFile.write(buffer, 0, length);
                downloadedDataSize += length;

                long now = System.currentTimeMillis();
                // Progress fires at most about once a second, not once per 4096-byte chunk.
                if (now - lastProgressUpdateTime > 1000) {
                    this.listener.onProgress(downloadedDataSize, targetDataSize);
                    lastProgressUpdateTime = now;
                }

                // Cancellation is checked after each chunk is written, so the bytes so far stay in
                // the temp file for a later resume.
                if (this.listener.isCancelled()) {
                    errorCode = 2;
                    break;
                }
            }

            // A last progress report always follows the loop, including on cancellation, so
            // listeners see the final count.
            this.listener.onProgress(downloadedDataSize, targetDataSize);

            if (errorCode != 2) {
                errorCode = 0;
            }

        } catch (Exception e) {
            errorCode = 1;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (tempRandomAccessFile != null) {
                    // Syncing before close puts the bytes on disk before the rename below gives
                    // the file its final name.
                    tempRandomAccessFile.getFD().sync();
                    tempRandomAccessFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (errorCode == 0) {
            // Only a fully successful run is renamed; a failed rename turns the result into 1 and
            // leaves the temp file.
            if (!tempFile.renameTo(this.toFile)) {
                errorCode = 1;
            }
        }

        this.listener.onFinished(errorCode);
    }

    public interface DownloadListener {

        void onStart();

        void onConnected();

        void onProgress(long downloadedDataSize, long targetDataSize);

        void onFinished(int resultCode);

        boolean isCancelled();
    }
}
