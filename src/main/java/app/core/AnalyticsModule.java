/*
 * Base for analytics back ends. ModuleManager sets the shared SdkConfig, and attachContext stores
 * the context that subclasses use for events. preInit, init and release are empty hooks for
 * subclasses to override.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public abstract class AnalyticsModule {
    public SdkConfig config;

    public Context context;

    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    public void preInit(Application app) {

    }

    public void attachContext(Context context) {
        this.context = context;
    }

    public void init() {
    }

    public void release() {
    }

    public abstract void onEvent(String eventId);

    public abstract void onEventObject(String eventId, Map<String, Object> attributes);
}
