package promo.dialog;

import com.lanbenia.crop.R;

/**
 * Layouts of the settings, about, detail and feedback pages and the VIP-permission dialog.
 */
public final class FragmentLayouts {
    /**
     * settingsLayout here and LayoutIds.settingsPage are two separate layouts.
     */
    public static final int settingsLayout = R.layout.settings_layout;
    public static final int aboutLayout = R.layout.fragment_about;
    public static final int appDetailLayout = R.layout.fragment_app_detail;
    public static final int feedbackLayout = R.layout.fragment_feedback;
    public static final int vipPermissionDialogLayout = R.layout.dialog_request_vip_permission;
}
