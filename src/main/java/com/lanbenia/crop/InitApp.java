package com.lanbenia.crop;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanbenia.crop.ui.activity.MainActivity;

import app.analytics.UmengModule;
import app.core.ModuleManager;
import app.core.SdkConfig;
import app.prefs.PrefsHelper;
import app.privacy.PrivacyConfig;

/**
 * The application: sets up the privacy and analytics config that the screens read, and keeps an
 * image handed in from another app until the home screen forwards it.
 */
public class InitApp extends Application {
    /**
     * Results from background work are posted to the main thread through this handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These fields are static and live only as long as the process.
     */
    private static Uri sharedUri;
    private static String intentType;

    @Override
    public void onCreate() {
        super.onCreate();
        PrivacyConfig privacyConfig = new PrivacyConfig(this);
        // Set before the instance is published, because screens decide whether they are the home
        // screen from activityClass.
        privacyConfig.activityClass = MainActivity.class;
        PrivacyConfig.setInstance(privacyConfig);

        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.channel = privacyConfig.defaultChannel;
        sdkConfig.moduleClass = UmengModule.class;
        ModuleManager.setConfig(sdkConfig);
        // Only pre-initialises. The full init waits for consent in BaseActivity.initModule.
        ModuleManager.preInit(this);

        // read by the analytics of the first payment and registration
        if (!PrefsHelper.hasPref(this, "first_open_timestamp")) {
            PrefsHelper.putLongPref(this, "first_open_timestamp", System.currentTimeMillis());
        }
    }

    public static Uri getSharedUri() {
        return sharedUri;
    }

    public static void setSharedUri(Uri uri) {
        sharedUri = uri;
    }

    public static String getIntentType() {
        return intentType;
    }

    public static void setIntentType(String type) {
        intentType = type;
    }

    public static void runOnMain(Runnable runnable) {
        // Always queues the runnable, even when called on the main thread, so it runs after the
        // current work.
        mainHandler.post(runnable);
    }
}
