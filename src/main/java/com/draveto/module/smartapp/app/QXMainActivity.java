package com.draveto.module.smartapp.app;

import android.os.Bundle;

import app.privacy.AppNames;
import app.privacy.ConfigReporter;
import app.privacy.PrivacyConfig;
import app.remoteconfig.RemoteConfig;

/**
 * Base of the app's home screen, the one PrivacyConfig.activityClass names: at start it fetches
 * the app's remote config, and reports a config that the server doesn't have.
 */
public class QXMainActivity extends QXActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new RemoteConfig(this).update(PrivacyConfig.getInstance().remoteConfigUrl, "config",
                (int) AppNames.getVersionCode(this), code -> {
                    if (code == 404) {
                        ConfigReporter.reportConfig(getApplicationContext());
                    }
                });
    }
}
