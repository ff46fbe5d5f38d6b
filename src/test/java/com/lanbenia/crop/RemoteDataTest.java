/*
 * Tests DownloadThread's resume case against a local HTTP server that answers every request with
 * status 200 and the whole body: an earlier partial download sits in the target's .temp file, and
 * the thread must end with exactly the whole body in the target and report result code 0.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.remotedata.DownloadThread;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {

    @Test
    public void aResumedDownloadStartsOverWhenTheServerSendsTheWholeFile() throws Exception {
        byte[] whole = "the whole background".getBytes(StandardCharsets.UTF_8);
        // a server that ignores the range asked for and sends the whole file
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, whole.length);
            exchange.getResponseBody().write(whole);
            exchange.close();
        });
        server.start();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remotedata/rd/item");
        target.getParentFile().mkdirs();
        // the first bytes of an earlier, broken-off attempt
        Files.write(new File(target.getPath() + ".temp").toPath(), "the wh".getBytes(StandardCharsets.UTF_8));
        // Starts at -1 so a listener that never reports fails the check; join() makes the download
        // thread's write visible here.
        int[] result = {-1};
        DownloadThread download = new DownloadThread("http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/item", target, whole.length, new DownloadThread.DownloadListener() {
            public void onStart() {
            }

            public void onConnected() {
            }

            public void onProgress(long downloadedDataSize, long targetDataSize) {
            }

            public void onFinished(int resultCode) {
                result[0] = resultCode;
            }

            public boolean isCancelled() {
                return false;
            }
        });
        download.start();
        download.join();
        server.stop(0);

        assertEquals(0, result[0]);
        // Had the thread kept the stale bytes and appended the full reply, the file would hold
        // "the whthe whole background" and fail this check.
        assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
    }
}
