/*
 * Gives every screen of the module analytics logging, the ad manager and a gate in front of paid
 * actions. showRewardAd tries up to three dialog kinds in a fixed order: pay-or-reward, then
 * unlock, then VIP permission. It shows the first one whose text it can load and falls back to the
 * bare reward ad when none loads. The caller's callback runs only on success, so the caller hears
 * nothing when the user declines or the ad grants nothing. The last two methods wrap starting and
 * finishing a screen with a fade.
 */
package com.draveto.module.smartapp.app;

import android.content.Intent;

import com.draveto.module.smartapp.base.BaseActivity;

import java.util.Map;

import app.ads.AdManager;
import app.ads.AdManagers;
import app.user.storage.UserInfoPrefs;
import promo.dialog.PayOrRewardDialog;
import promo.dialog.RequestVipPermissionDialog;
import promo.dialog.UnlockDialog;

/**
 * Screen base with analytics events, ads and the reward that stands before paid actions.
 */
public class QXActivity extends BaseActivity {

    public void logEvent(String eventId) {
        // module is assigned in BaseActivity.onCreate, so logging before onCreate would
        // dereference a null field.
        module.onEvent(eventId);
    }

    public void logEventWithParams(String eventId, Map<String, Object> params) {
        module.onEventObject(eventId, params);
    }

    public AdManager getAdManager() {
        return AdManagers.getInstance();
    }

    public AdManager getAdHelper() {
        // Returns the same shared instance as getAdManager.
        return AdManagers.getInstance();
    }

    /**
     * Calls back at once for a member; otherwise once the user pays or watches the reward, through
     * the dialog that the position's config names (request_vip_permission_config or the asset
     * request_vip_permission.json), or the reward ad alone.
     */
    public void showRewardAd(String position, Callback callback) {
        // Checked first, so a member never sees a dialog or an ad.
        if (UserInfoPrefs.isMembershipValid(this)) {
            callback.onComplete();
            return;
        }
        PayOrRewardDialog payOrReward = new PayOrRewardDialog();
        payOrReward.setPosition(position);
        // The config text is tried before the asset text. The return after show keeps the later
        // fallbacks from also appearing.
        if (payOrReward.loadTextFromConfig(this, "") != null || payOrReward.loadTextFromAssets(this, "") != null) {
            // A false result is dropped, so declining leaves the callback uncalled.
            payOrReward.setListener(passed -> { if (passed) callback.onComplete(); });
            payOrReward.show(getSupportFragmentManager(), "payOrRewardDialog");
            return;
        }
        UnlockDialog unlock = new UnlockDialog();
        unlock.setPosition(position);
        if (unlock.loadTextFromConfig(this) != null || unlock.loadTextFromAssets(this) != null) {
            unlock.setListener(passed -> { if (passed) callback.onComplete(); });
            unlock.show(getSupportFragmentManager(), "unlockDialog");
            return;
        }
        RequestVipPermissionDialog vip = new RequestVipPermissionDialog();
        vip.setPositionName(position);
        if (vip.configDialogText(this, "") != null || vip.remoteDialogText(this, "") != null) {
            vip.setCallback(isVip -> {
                if (isVip) {
                    callback.onComplete();
                }
            });
            vip.show(getSupportFragmentManager(), "vipPermissionDialog");
            return;
        }
        // Last resort when none of the three dialogs found any text.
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
        // Must follow startActivity to apply to that transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void finishWithAnim(boolean animate) {
        finish();
        // With animate false the platform's default exit transition is used.
        if (animate) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
