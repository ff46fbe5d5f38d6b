/*
 * Layout resource ids for the web content and settings screens.
 */
package app.privacy;

import com.lanbenia.crop.R;

public final class LayoutIds {
    public static final int webFragmentLayout = R.layout.web_fragment;
    public static final int settingsLayout = R.layout.settings_layout;
}
