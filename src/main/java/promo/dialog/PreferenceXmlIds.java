package promo.dialog;

import com.lanbenia.crop.R;

/**
 * Preference screens of the settings page.
 */
public final class PreferenceXmlIds {
    /**
     * An XML resource id for setPreferencesFromResource or addPreferencesFromResource, not a
     * layout.
     */
    public static final int settingsPreferences = R.xml.settings_preferences;
}
