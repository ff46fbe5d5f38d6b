/*
 * Adapts the Umeng SDK to AnalyticsModule: preInit and attachContext both load the Umeng settings,
 * init starts the SDK with automatic page collection and a crash callback, and events go to
 * MobclickAgent with the attached context. The SdkConfig must be set before preInit or
 * attachContext because loading reads its channel. attachContext must come before init and before
 * any event, since both use the context field.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import app.core.AnalyticsModule;
import app.media.AssetUtils;
import app.remoteconfig.RemoteConfig;

import java.util.Map;

public class UmengModule extends AnalyticsModule {
    public UmengConfig config2;

    @Override
    public void preInit(Application app) {
        super.preInit(app);
        loadConfig(app.getApplicationContext());
        UMConfigure.setLogEnabled(config.debugEnabled);
        UMConfigure.preInit(app.getApplicationContext(), config2.appId, config2.channel);
        if (config.debugEnabled) {
            Log.d("umeng", "preInit, appId: " + config2.appId + ", channelName: " + config2.channel);
        }
    }

    @Override
    public void init() {
        super.init();
        UMConfigure.init(context, config2.appId, config2.channel, 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMCrash.registerUMCrashCallback(this::buildSvnInfo);
        if (config.debugEnabled) {
            Log.d("umeng", "init, appId: " + config2.appId + ", channelName: " + config2.channel);
        }
    }

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        loadConfig(context);
    }

    @Override
    public void onEvent(String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    @Override
    public void onEventObject(String eventId, Map<String, Object> attributes) {
        MobclickAgent.onEventObject(context, eventId, attributes);
    }

    /**
     * Prefers the remote "analytics_config" string and falls back to the bundled asset. If both
     * are empty it only logs, and UmengConfig then leaves appId null. The channel always comes
     * from SdkConfig, not from the JSON.
     */
    public final void loadConfig(Context context) {
        String jsonString = RemoteConfig.getRemoteString(context, "analytics_config");
        if (TextUtils.isEmpty(jsonString)) {
            jsonString = AssetUtils.readAssetText(context, "smartapp/umeng.config");
        }
        if (TextUtils.isEmpty(jsonString)) {
            Log.e("umeng", "init failed, file umeng.config not found. ");
        }
        config2 = new UmengConfig(jsonString);
        config2.channel = config.channel;
    }

    /**
     * Text attached to crash reports, for example "svn_version: unknown" when the JSON has no
     * svnVersion.
     */
    private String buildSvnInfo() {
        return "svn_version: " + config2.svnVersion;
    }
}
