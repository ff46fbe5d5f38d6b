/*
 * Full-screen dialog that asks the user to unlock a feature for one position. Confirm launches
 * VipResultContract with positionName: a true result dismisses the dialog and reports true, while
 * a false result leaves it open. Cancel dismisses and reports false. Its texts come from the first
 * source that yields them: the remote config key, then the bundled JSON asset, then string
 * resources. A banner ad is bound when the view is created and the ad manager is released when the
 * view is destroyed, and setCallback must be called before showing.
 */
package promo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ads.AdManager;
import app.ads.AdManagers;
import app.media.AssetUtils;
import app.remoteconfig.RemoteConfig;
import app.user.contract.VipResultContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestVipPermissionDialog extends DialogFragment {
    /**
     * The texts for one dialog; warning is shown only when non-empty.
     */
    public static class DialogText {
        public String title;
        public String message;
        public String warning;
        public String cancelButtonText;
        public String payButtonText;
    }

    public interface DialogResultCallback {
        void onResult(boolean result);
    }

    public DialogResultCallback callback = null;
    /**
     * Used both to find the matching entry in the text config and as the input to the launched
     * contract.
     */
    public String positionName = "reward_default";
    public final AdManager adController = AdManagers.getInstance();
    public final ActivityResultLauncher<String> permissionLauncher;

    public RequestVipPermissionDialog() {
        super(FragmentLayouts.vipPermissionDialogLayout);
        // Registering in the constructor keeps the rule that result launchers are registered
        // before the fragment is created.
        permissionLauncher = registerForActivityResult(
                new VipResultContract(), this::onPermissionResult);
    }

    /**
     * A false result is ignored and the dialog stays, so the user can confirm again or cancel.
     */
    private void onPermissionResult(Boolean result) {
        if (result) {
            dismiss();
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    private void onConfirmClick(View v) {
        permissionLauncher.launch(positionName);
    }

    private void onCancelClick(View v) {
        dismiss();
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Built from string resources with an empty warning, so this text never shows the warning
     * view.
     */
    public final DialogText defaultDialogText(Context context, String price) {
        DialogText text = new DialogText();
        text.title = context.getString(StringIds.vipDialogTitle);
        text.message = context.getString(StringIds.vipDialogMessage);
        text.warning = "";
        text.cancelButtonText = context.getString(android.R.string.cancel);
        text.payButtonText = context.getString(StringIds.payButton);
        return text;
    }

    public void setCallback(DialogResultCallback callback) {
        this.callback = callback;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad manager bound in onViewCreated before the view is torn down.
        adController.release();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The window fills the screen and loses its default background, so only the layout's
            // own drawing is visible.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a callback the dialog closes at once. This also covers a dialog recreated by the
        // framework, whose callback field starts null again.
        if (callback == null) {
            dismiss();
            return;
        }
        adController.bindDialog(this);
        adController.showBanner("ad_banner_request_vip_permission",
                (ViewGroup) view.findViewById(ViewIds.bannerContainer));
        // The price text is empty here, so every "@price" in a configured text becomes empty; for
        // example, "Pay @price now" shows as "Pay  now".
        DialogText text = resolveDialogText(requireContext(), "");
        ((TextView) view.findViewById(ViewIds.title)).setText(text.title);
        ((TextView) view.findViewById(ViewIds.message)).setText(text.message);
        ((Button) view.findViewById(ViewIds.confirmButton)).setText(text.payButtonText);
        ((Button) view.findViewById(ViewIds.cancelButton)).setText(text.cancelButtonText);
        if (!TextUtils.isEmpty(text.warning)) {
            ((TextView) view.findViewById(ViewIds.warning)).setText(text.warning);
            ((TextView) view.findViewById(ViewIds.warning)).setVisibility(View.VISIBLE);
        }
        view.findViewById(ViewIds.confirmButton).setOnClickListener(this::onConfirmClick);
        view.findViewById(ViewIds.cancelButton).setOnClickListener(this::onCancelClick);
    }

    @Override
    public void dismiss() {
        // Dismissing this way also works after the host has saved its state, where a plain dismiss
        // would throw an IllegalStateException.
        dismissAllowingStateLoss();
    }

    // 优先使用云端配置，其次本地配置文件，最后使用默认文案
    public final DialogText resolveDialogText(Context context, String priceText) {
        // configDialogText reads the remote config key and remoteDialogText the bundled asset; a
        // null from either moves on to the next source.
        DialogText text = configDialogText(context, priceText);
        if (text != null) {
            return text;
        }
        text = remoteDialogText(context, priceText);
        if (text != null) {
            return text;
        }
        return defaultDialogText(context, priceText);
    }

    @Nullable
    public final DialogText remoteDialogText(Context context, String priceText) {
        if (AssetUtils.assetExists(context, "request_vip_permission.json")) {
            String payDialogConfig = AssetUtils.readAssetText(
                    context, "request_vip_permission.json");
            return parseDialogText(payDialogConfig, priceText);
        }
        return null;
    }

    @Nullable
    public final DialogText configDialogText(Context context, String priceText) {
        String payDialogConfig = RemoteConfig.getRemoteString(
                context, "request_vip_permission_config");
        return parseDialogText(payDialogConfig, priceText);
    }

    /**
     * Only the first entry whose position equals positionName counts. If it has no "pay_dialog",
     * this returns null at once, even when a later entry also matches.
     */
    public final DialogText parseDialogText(String config, String priceText) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            if (jsonObject.has("position_list")) {
                JSONArray jsonArray = jsonObject.getJSONArray("position_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject position = jsonArray.getJSONObject(i);
                    if (position.getString("position").equals(positionName)) {
                        if (position.has("pay_dialog")) {
                            JSONObject payDialog = position.getJSONObject("pay_dialog");
                            DialogText text = new DialogText();
                            // Every "@price" in the title, message and both buttons is replaced,
                            // while the warning is taken as written. A missing one of the four
                            // keys throws, which is logged and yields null.
                            text.title = payDialog.getString("title").replace("@price", priceText);
                            text.message = payDialog.getString("message").replace("@price", priceText);
                            text.cancelButtonText = payDialog.getString("button_cancel").replace("@price", priceText);
                            text.payButtonText = payDialog.getString("button_pay").replace("@price", priceText);
                            if (payDialog.has("warning")) {
                                text.warning = payDialog.getString("warning");
                            }
                            return text;
                        }
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, an entry without "position" or a missing text key all end here, so
            // resolveDialogText falls back to the next source.
            Log.e("PayDialog", "parseDialogText failed", e);
        }
        return null;
    }
}
