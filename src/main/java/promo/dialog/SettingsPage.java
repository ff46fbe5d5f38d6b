/*
 * Hosts the settings screen: a container fragment that loads a banner ad and embeds a preference
 * fragment built from the privacySettings XML. That preference fragment links two entries to the
 * privacy and terms pages. When a remote ads config exists, it also lets a switch turn
 * personalized ads on or off; otherwise the switch is removed.
 */
package promo.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.remoteconfig.RemoteConfig;
import app.privacy.BasePrivacyFragment;
import app.ads.AdManager;
import app.ads.AdManagers;

public class SettingsPage extends BasePrivacyFragment {

    public SettingsPage() {
        super(LayoutIds.settingsPage);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On recreation, the child fragment manager restores the existing preference fragment, so
        // adding it only on first creation avoids a duplicate.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(ViewIds.fragmentContainer, new SettingsPreferenceFragment())
                    .commit();
        }

        getAdManager().loadBanner((ViewGroup) view.findViewById(ViewIds.adContainer));
    }

    public static class SettingsPreferenceFragment extends PreferenceFragmentCompat {

        /**
         * Returning true marks the click as handled.
         */
        private boolean onPrivacyPolicyClicked(Preference p) {
            PageNavigator.openPrivacyText(requireActivity());
            return true;
        }

        private boolean onTermsClicked(Preference p) {
            PageNavigator.openTermsText(requireActivity());
            return true;
        }

        /**
         * Each change uses a short-lived ad manager that is attached, given the new value, then
         * released. Returning true lets the switch store its new checked state.
         */
        private boolean onPersonalAdsChanged(Preference p, Object newValue) {
            AdManager adHelper = AdManagers.get();
            adHelper.attach(this);
            adHelper.setPersonalizedAds((Boolean) newValue);
            adHelper.release();
            return true;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(StringIds.privacySettings, rootKey);

            // findPreference returns null when the key is absent, so each listener is attached
            // only if its entry exists in the XML.
            Preference termsPref = findPreference("privacy_policy");
            if (termsPref != null) {
                termsPref.setOnPreferenceClickListener(this::onPrivacyPolicyClicked);
            }
            termsPref = findPreference("terms_service");
            if (termsPref != null) {
                termsPref.setOnPreferenceClickListener(this::onTermsClicked);
            }

            SwitchPreference personalAdsPref = findPreference("ads_use_personal_info");
            if (personalAdsPref != null) {
                // The switch is only offered when an ads config is present.
                String configString = RemoteConfig.getRemoteString(requireContext(), "ads_config");
                // An empty or missing config string takes the removal branch, so the user never
                // sees the switch.
                if (!TextUtils.isEmpty(configString)) {
                    personalAdsPref.setOnPreferenceChangeListener(this::onPersonalAdsChanged);
                } else {
                    getPreferenceScreen().removePreference(personalAdsPref);
                }
            }
        }
    }
}
