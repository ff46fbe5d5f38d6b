/*
 * Base fragment that gives each instance the shared ad manager and its own analytics module,
 * attaching both when the view is created and releasing them when it is destroyed. Static flags
 * make the ad and analytics init run only for the first fragment to reach onViewCreated.
 */
package app.privacy;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ads.AdManager;
import app.ads.AdManagers;
import app.core.AnalyticsModule;
import app.core.ModuleManager;

import java.util.Map;

public abstract class BasePrivacyFragment extends Fragment {
    public final AdManager adManager;
    public final AnalyticsModule module;

    public BasePrivacyFragment() {
        adManager = AdManagers.getInstance();
        module = ModuleManager.createModule();
    }

    public BasePrivacyFragment(int contentLayoutId) {
        super(contentLayoutId);
        adManager = AdManagers.getInstance();
        module = ModuleManager.createModule();
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public void trackEvent(String eventId, Map<String, Object> attributes) {
        module.onEventObject(eventId, attributes);
    }

    @Override
    public void onDestroyView() {
        module.release();
        adManager.detach();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad manager is attached before the one-time init, so init runs with this fragment
        // attached.
        adManager.attach(this);
        if (!AdManagers.isInitialized()) {
            adManager.init();
            AdManagers.markInitialized();
            AdManagers.prepare();
        }

        // The context is attached before init because the module's init and events use it. The
        // flag is set after init, so an init that throws leaves the flag false.
        module.attachContext(requireContext());
        if (!ModuleManager.isInitialized()) {
            module.init();
            ModuleManager.markInitialized();
        }
    }
}
