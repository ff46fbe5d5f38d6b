/*
 * Shows the membership detail layout, which VipCenterFragment opens from the avatar; it adds no
 * behavior beyond the base fragment.
 */
package vip.center.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.privacy.BasePrivacyFragment;
import promo.dialog.LayoutIds;

public class VipDetailFragment extends BasePrivacyFragment {
    public VipDetailFragment() {
        super(LayoutIds.fragmentVipDetail);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
