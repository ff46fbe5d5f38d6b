package com.lanbenia.crop.testing;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.lanbenia.crop.InitApp;

/**
 * The app as the tests start it (robolectric.properties): InitApp on a device without internet,
 * as this machine is. Robolectric reports a connected network by default; Umeng's APM then asks
 * its config host every few seconds and retries a host it can't resolve without end.
 */
public class OfflineApp extends InitApp {
    @Override
    public void onCreate() {
        // This must run before super.onCreate so that InitApp sees no network from its first line.
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        super.onCreate();
    }
}
