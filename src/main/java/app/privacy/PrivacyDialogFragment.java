/*
 * Dialog fragment that gets the shared ad manager and its own analytics module, attaching both in
 * onCreateView and releasing them in onDestroyView. trackEvent sends events without attributes.
 */
package app.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ads.AdManager;
import app.ads.AdManagers;
import app.core.AnalyticsModule;
import app.core.ModuleManager;

public class PrivacyDialogFragment extends DialogFragment {
    public final AdManager adManager;
    public final AnalyticsModule module;

    public PrivacyDialogFragment() {
        adManager = AdManagers.getInstance();
        module = ModuleManager.createModule();
    }

    public PrivacyDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
        adManager = AdManagers.getInstance();
        module = ModuleManager.createModule();
    }


    public void trackEvent(String id) {
        module.onEvent(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Attached before the view is built, with no init call here. trackEvent should follow
        // this, since the module's events use the context set here.
        adManager.attach(this);
        module.attachContext(requireContext());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Same teardown order as BasePrivacyFragment: the module is released and the ad manager
        // detached before super.
        module.release();
        adManager.detach();
        super.onDestroyView();
    }
}
