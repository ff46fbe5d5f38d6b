/*
 * Settings screen made of a host fragment with a banner ad and a child PreferenceFragmentCompat
 * built from an XML resource. Each known preference key is either wired to a click handler or
 * removed from the screen, based on checks in PageNavigator, PrivacyConfig and RemoveAdsDialogs.
 * Keys the XML lacks are skipped. Clicks open other screens through PageNavigator or the host
 * activity, and remove-ads opens a dialog whose result can remove its own entry.
 */
package promo.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.draveto.module.smartapp.base.SmartFragmentActivity;

import app.privacy.AppNames;
import app.privacy.BasePrivacyFragment;
import app.privacy.PrivacyConfig;

public class SettingsFragment extends BasePrivacyFragment {
    public SettingsFragment() {
        super(FragmentLayouts.settingsLayout);
    }

    /**
     * Every click handler returns true to mark the click handled, so the preference's default
     * action does not run.
     */
    public static class SettingsPreferenceFragment extends PreferenceFragmentCompat {
        private boolean onUserCenterClick(Preference preference) {
            PageNavigator.openUserCenter(requireActivity());
            return true;
        }

        private boolean onVipCenterClick(Preference preference) {
            PageNavigator.openVipCenter(requireActivity());
            return true;
        }

        /**
         * Opens SettingsPage in the same host activity PageNavigator uses, named through
         * "extra_fragment_class_name".
         */
        private boolean onPrivacySettingsClick(Preference preference) {
            Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", SettingsPage.class.getName());
            startActivity(intent);
            return true;
        }

        private boolean onFeedbackClick(Preference preference) {
            PageNavigator.openFeedback(requireActivity());
            return true;
        }

        private boolean onRateClick(Preference preference) {
            PageNavigator.gotoMarket(requireActivity());
            return true;
        }

        private boolean onAboutClick(Preference preference) {
            PageNavigator.openAppInfo(requireActivity());
            return true;
        }

        /**
         * A true dialog result removes the remove-ads entry from the screen; false keeps it so the
         * user can try again.
         */
        private void removeIfHidden(Preference removeAdsPref, boolean hide) {
            if (hide) {
                getPreferenceScreen().removePreference(removeAdsPref);
            }
        }

        private boolean onRemoveAdsClick(Preference removeAdsPref, Preference preference) {
            RemoveAdsDialogs.showRemoveAdsDialog(requireActivity(), result -> removeIfHidden(removeAdsPref, result));
            return true;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Preferences are looked up after inflation; findPreference returns null for keys the
            // XML does not define, and each block checks for that.
            setPreferencesFromResource(PreferenceXmlIds.settingsPreferences, rootKey);
            Preference preference = findPreference("user_center");
            if (preference != null) {
                if (PageNavigator.isUserCenterEnabled(requireContext())) {
                    preference.setOnPreferenceClickListener(this::onUserCenterClick);
                } else {
                    getPreferenceScreen().removePreference(preference);
                }
            }
            preference = findPreference("vip_center");
            if (preference != null) {
                if (PageNavigator.hasVip(requireContext())) {
                    preference.setOnPreferenceClickListener(this::onVipCenterClick);
                } else {
                    getPreferenceScreen().removePreference(preference);
                }
            }
            preference = findPreference("privacy_settings");
            if (preference != null) {
                preference.setOnPreferenceClickListener(this::onPrivacySettingsClick);
            }
            preference = findPreference("feedback");
            if (preference != null) {
                preference.setOnPreferenceClickListener(this::onFeedbackClick);
            }
            preference = findPreference("rate_us");
            if (preference != null) {
                // The rate entry is kept only when the PrivacyConfig enabled flag is set.
                if (PrivacyConfig.getInstance().enabled) {
                    preference.setOnPreferenceClickListener(this::onRateClick);
                } else {
                    getPreferenceScreen().removePreference(preference);
                }
            }
            preference = findPreference("about");
            if (preference != null) {
                // The summary is a formatted string resource with the version name as its
                // argument.
                preference.setSummary(getString(StringIds.aboutSummary, AppNames.getVersionName(requireContext())));
                preference.setOnPreferenceClickListener(this::onAboutClick);
            }
            Preference removeAdsPref = findPreference("remove_ads");
            if (removeAdsPref != null) {
                // The check runs once, when the preferences are created; after that, only the
                // dialog result can remove the entry.
                if (RemoveAdsDialogs.shouldShowRemoveAds(requireActivity())) {
                    removeAdsPref.setOnPreferenceClickListener(
                            preference1 -> onRemoveAdsClick(removeAdsPref, preference1));
                } else {
                    getPreferenceScreen().removePreference(removeAdsPref);
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // On recreation the child fragment manager restores the preference fragment itself. It is
        // therefore added only on first creation, and replacing it again would discard the
        // restored instance.
        if (savedState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(ViewIds.settingsContainer, new SettingsPreferenceFragment())
                    .commit();
        }
        // The banner is loaded on every view creation, including after recreation.
        getAdManager().loadBanner((ViewGroup) view.findViewById(ViewIds.bannerContainer));
    }
}
