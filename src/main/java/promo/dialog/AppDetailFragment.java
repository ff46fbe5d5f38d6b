/*
 * Screen showing the package name, default channel and version code. Its button opens the separate
 * privacy policy page through PolicyUtils.
 */
package promo.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.privacy.AppNames;
import app.privacy.BasePrivacyFragment;
import app.privacy.PolicyUtils;
import app.privacy.PrivacyConfig;

public class AppDetailFragment extends BasePrivacyFragment {
    public AppDetailFragment() {
        super(FragmentLayouts.appDetailLayout);
    }

    /**
     * Uses the common policy asset path; any failure to open the page is swallowed inside
     * PolicyUtils.
     */
    private void onPolicyClick(View v) {
        PolicyUtils.openPrivacyPolicy(requireActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // The version code below is turned into text with String.valueOf, because an int passed to
        // setText would be read as a string resource id.
        String packageName = requireContext().getPackageName();
        ((TextView) view.findViewById(ViewIds.packageName)).setText(packageName);
        ((TextView) view.findViewById(ViewIds.channelName)).setText(PrivacyConfig.getInstance().defaultChannel);
        ((TextView) view.findViewById(ViewIds.versionCode)).setText(String.valueOf(AppNames.getVersionCode(requireContext())));
        view.findViewById(ViewIds.privacyPolicyButton).setOnClickListener(this::onPolicyClick);
    }
}
