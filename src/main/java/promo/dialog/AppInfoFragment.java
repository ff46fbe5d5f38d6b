/*
 * About screen showing the app icon, name and version, plus the company name, addresses and
 * contact details read from PrivacyConfig. A long press on the icon opens the app detail screen.
 */
package promo.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.privacy.AppNames;
import app.privacy.BasePrivacyFragment;
import app.privacy.PrivacyConfig;

public class AppInfoFragment extends BasePrivacyFragment {
    public AppInfoFragment() {
        super(FragmentLayouts.aboutLayout);
    }

    /**
     * Returning true consumes the long press, so no normal click is delivered after it.
     */
    private boolean onIconLongClick(View v) {
        PageNavigator.openAppDetail(requireActivity());
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        ImageView iconView = view.findViewById(ViewIds.appIcon);
        iconView.setImageDrawable(AppNames.getAppIcon(requireContext()));
        // The fields that follow come straight from PrivacyConfig. Contact name and phone are
        // joined as "name, phone", and a null field prints as "null" through String.format.
        iconView.setOnLongClickListener(this::onIconLongClick);
        ((TextView) view.findViewById(ViewIds.appName)).setText(AppNames.getAppName(requireContext()));
        ((TextView) view.findViewById(ViewIds.versionName)).setText(AppNames.getVersionName(requireContext()));
        ((TextView) view.findViewById(ViewIds.companyName)).setText(PrivacyConfig.getInstance().companyName);
        ((TextView) view.findViewById(ViewIds.regAddress)).setText(PrivacyConfig.getInstance().regAddress);
        ((TextView) view.findViewById(ViewIds.officeAddress)).setText(PrivacyConfig.getInstance().officeAddress);
        ((TextView) view.findViewById(ViewIds.contact)).setText(String.format("%s, %s",
                PrivacyConfig.getInstance().contactName, PrivacyConfig.getInstance().contactPhone));
        ((TextView) view.findViewById(ViewIds.contactEmail)).setText(PrivacyConfig.getInstance().contactEmail);
    }
}
