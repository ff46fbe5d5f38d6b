package com.draveto.module.smartapp.app;

/**
 * Base of the app's home screen, the one PrivacyConfig.activityClass names.
 */
public class QXMainActivity extends QXActivity {
}
