package app.module.core.promo.dialog.view;

import android.app.Activity;

import promo.dialog.PageNavigator;

/**
 * Entry of the promo and settings module from the home screen.
 */
public class PromoDialog {

    /**
     * Opens the settings page. No dialog is shown here.
     */
    public static void show(Activity activity) {
        PageNavigator.openSettings(activity);
    }
}
