package com.draveto.module.smartapp.app;

import app.privacy.AppNames;
import app.privacy.ConfigReporter;
import app.privacy.PrivacyConfig;
import app.remoteconfig.RemoteConfig;

/**
 * Base of the app's home screen, the one PrivacyConfig.activityClass names: once the user has
 * consented it fetches the app's remote config, and reports a config that the server doesn't have.
 */
public class QXMainActivity extends QXActivity {

    @Override
    protected void initModule() {
        super.initModule();
        // Runs only after consent, because initModule is called only then. The version code is
        // narrowed to int. A 404 means the server has no config for this version, so the local one
        // is reported.
        new RemoteConfig(this).update(PrivacyConfig.getInstance().remoteConfigUrl, "config",
                (int) AppNames.getVersionCode(this), code -> {
                    if (code == 404) {
                        ConfigReporter.reportConfig(getApplicationContext());
                    }
                });
    }
}
