// Stand-in for the ad service's entry point, which is not rebuilt here (see AdManager): one shared
// manager, and whether ads are on for this install.
package app.ads;

import android.content.Context;

public class AdManagers {
    private static final AdManager instance = new AdManager();
    private static boolean initialized;
    private static boolean adEnabled = true;

    public static AdManager getInstance() {
        return instance;
    }

    public static AdManager get() {
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static void prepare() {
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    public static void hideAds(Context context) {
        adEnabled = false;
    }

    public static void resetAds(Context context) {
        adEnabled = true;
    }
}
