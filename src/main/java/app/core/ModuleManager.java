/*
 * Holds the process-wide SdkConfig and a static init flag that fragments check so only one module
 * runs init. createModule builds a fresh module of the configured class on each call, and every
 * module shares the same SdkConfig object.
 */
package app.core;

import android.app.Application;

public class ModuleManager {
    public static SdkConfig config = new SdkConfig();
    public static boolean initialized = false;

    public static void setConfig(SdkConfig config) {
        ModuleManager.config = config;
    }

    public static AnalyticsModule createModule() {
        AnalyticsModule module;
        try {
            // Needs a public no-arg constructor; any failure, including a null moduleClass, falls
            // back to NoOpModule.
            module = config.moduleClass.newInstance();
        } catch (Exception ignored) {
            module = new NoOpModule();
        }
        module.setConfig(config);
        return module;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void markInitialized() {
        ModuleManager.initialized = true;
    }

    public static void preInit(Application app) {
        AnalyticsModule module = createModule();
        module.preInit(app);
        // The preInit module is discarded, and resetting the flag lets the next
        // BasePrivacyFragment run init on its own module.
        initialized = false;
    }

    public static void init(Application app) {
    }
}
