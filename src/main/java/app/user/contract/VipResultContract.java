/*
 * Activity-result contract that opens VipCenterFragment inside SmartFragmentActivity, passing a
 * position string, and reports whether the user came back a member.
 */
package app.user.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.SmartFragmentActivity;

import vip.center.ui.VipCenterFragment;

public class VipResultContract extends ActivityResultContract<String, Boolean> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, String position) {
        Intent intent = new Intent(context, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", VipCenterFragment.class.getName());
        intent.putExtra("extra_mode", 2);
        intent.putExtra("extra_position", position);
        return intent;
    }

    @Override
    public Boolean parseResult(int resultCode, @Nullable Intent intent) {
        // Returns false on cancel, on any other result code or when the intent is missing; only
        // RESULT_OK with extra_is_vip set to true gives true.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return intent.getBooleanExtra("extra_is_vip", false);
        }
        return false;
    }

}
