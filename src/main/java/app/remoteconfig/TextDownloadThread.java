/*
 * Fetches a URL's body as text on its own background-priority thread and passes the response code
 * and text to a TextCallback, called on that same thread. A failure before a response code is read
 * is reported as -1 with an empty string. Any code other than 200 is passed on with an empty body.
 */
package app.remoteconfig;

import android.os.Process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TextDownloadThread extends Thread {

    public final String url;
    public final TextCallback callback;

    public TextDownloadThread(String url, TextCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback nothing is fetched, since there would be no one to report to.
        if (this.callback == null) {
            return;
        }

        URL url;
        try {
            url = new URL(this.url);
        } catch (MalformedURLException e) {
            this.callback.onResult(-1, "");
            return;
        }

        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            this.callback.onResult(-1, "");
            return;
        }

        connection.setRequestProperty("Keep-Alive", "300");
        connection.setRequestProperty("Connection", "keep-alive");
        // Connecting and each read wait at most 20 seconds before throwing; a read timeout ends up
        // as -1 through the catch below.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        try {
            connection.connect();
        } catch (Exception e) {
            this.callback.onResult(-1, "");
            return;
        }

        int responseCode = -1;
        try {
            // If the code cannot be read it stays -1, so the callback still runs, with -1 and no
            // text.
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
        }
        String responseText = "";
        if (responseCode == 200) {
            try (
                BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()))) {
                StringBuilder res = new StringBuilder();
                String readLine;
                while ((readLine = bufferedReader.readLine()) != null) {
                    // readLine drops line endings, so each line gets '\n' back; a non-empty body
                    // always ends with '\n', and "\r\n" becomes "\n".
                    res.append(readLine).append('\n');
                }
                responseText = res.toString();
            } catch (Exception e) {
                // A body cut off while reading is a failure, not an empty or partial 200.
                responseCode = -1;
            }
        }

        connection.disconnect();

        this.callback.onResult(responseCode, responseText);
    }

    public interface TextCallback {

        void onResult(int responseCode, String responseText);
    }
}
