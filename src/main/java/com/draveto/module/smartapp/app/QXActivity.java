package com.draveto.module.smartapp.app;

import android.content.Intent;

import com.draveto.module.smartapp.base.BaseActivity;

import java.util.Map;

import app.ads.AdManager;
import app.ads.AdManagers;

/**
 * Screen base with analytics events, ads and the reward that stands before paid actions.
 */
public class QXActivity extends BaseActivity {

    public void logEvent(String eventId) {
        module.onEvent(eventId);
    }

    public void logEventWithParams(String eventId, Map<String, Object> params) {
        module.onEventObject(eventId, params);
    }

    public AdManager getAdManager() {
        return AdManagers.getInstance();
    }

    public AdManager getAdHelper() {
        return AdManagers.getInstance();
    }

    /**
     * Calls back once the reward for the position is granted.
     */
    public void showRewardAd(String position, Callback callback) {
        getAdManager().showRewardAd(position, granted -> {
            if (granted) {
                callback.onComplete();
            }
        });
    }

    /**
     * True when the screen was started with extras.
     */
    public boolean ensureExtras() {
        return getIntent() != null && getIntent().getExtras() != null;
    }

    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void finishWithAnim(boolean animate) {
        finish();
        if (animate) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
