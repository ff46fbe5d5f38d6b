/*
 * Every screen registers itself in ActivityStack for its lifetime and creates its own analytics
 * module. It initialises the module only once consent has been stored under KEY_PRIVACY_ACCEPTED.
 * Without consent, only the home screen on a fresh start shows the dialog; other screens keep an
 * uninitialised module. initModule is the hook subclasses extend, and a process-wide flag keeps
 * the module's init to the first call.
 */
package com.draveto.module.smartapp.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.activity.ActivityStack;
import app.core.AnalyticsModule;
import app.core.ModuleManager;
import app.prefs.PrefsHelper;
import app.privacy.PrivacyConfig;
import promo.dialog.PrivacyDialog;

/**
 * Base of every screen. The home screen (PrivacyConfig.isHomeActivity) asks for privacy consent
 * until the user accepts; analytics start only after consent.
 */
public class BaseActivity extends AppCompatActivity {
    public static final String KEY_PRIVACY_ACCEPTED = "privacy_accepted";

    public interface Callback {
        void onComplete();
    }

    public AnalyticsModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        module = ModuleManager.createModule();
        module.attachContext(this);

        // Missing preference counts as not accepted.
        if (PrefsHelper.getBooleanPref(this, KEY_PRIVACY_ACCEPTED, false)) {
            initModule();
        } else if (PrivacyConfig.isHomeActivity(this) && savedInstanceState == null) {
            PrivacyDialog dialog = new PrivacyDialog();
            dialog.setListener(new PrivacyDialog.ConsentCallback() {
                @Override
                public void onDecline() {
                    // Declining closes every activity of this task below and including this one.
                    finishAffinity();
                }

                @Override
                public void onAccept() {
                    // Stored before initModule, so screens opened later go straight to initModule.
                    PrefsHelper.putBooleanPref(BaseActivity.this, KEY_PRIVACY_ACCEPTED, true);
                    initModule();
                }
            });
            dialog.show(getSupportFragmentManager(), "privacyDialog");
        }
    }

    protected void initModule() {
        // The shared flag makes only the first consenting screen run init; later screens skip it.
        if (!ModuleManager.isInitialized()) {
            module.init();
            ModuleManager.markInitialized();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before leaving the stack, then super runs last.
        module.release();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
