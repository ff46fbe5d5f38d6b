/*
 * Shows a full-screen dialog that offers either a VIP purchase flow or a rewarded ad, and reports
 * success to a ResultCallback. Its text comes from the first source that yields an entry for the
 * current position: the remote config string, then a bundled JSON asset, then string resources. A
 * listener must be set before the view is created, or the dialog closes itself at once. Every
 * success path (purchase passed, reward granted, no ad available) calls dismiss and then
 * onResult(true).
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.remoteconfig.RemoteConfig;
import app.media.AssetUtils;
import app.user.contract.VipResultContract;
import app.ads.AdManager;
import app.ads.AdManagers;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOrRewardDialog extends DialogFragment {

    public interface ResultCallback {
        void onResult(boolean paidOrRewarded);
    }
    public ResultCallback listener = null;
    /**
     * This key is matched against each entry's "position" in the text JSON and is also passed to
     * the purchase launcher and the ad calls. Set it before the view is created so the loaded text
     * matches it.
     */
    public String position = "reward_default";

    public PayOrRewardDialog() {
        super(LayoutIds.payOrRewardDialog);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Stretching the window to full screen and clearing its background lets the layout draw its
     * own backdrop instead of the default framed dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Created as a field initializer so it is registered before the fragment is created, as
     * AndroidX requires; the string given to launch becomes the contract's input.
     */
    public final ActivityResultLauncher<String> rewardLauncher = registerForActivityResult(
            new VipResultContract(),
            this::onRewardResult
    );

    /**
     * Only a true result closes the dialog and reports success. A false result leaves it open, so
     * the user can still pick the ad option.
     */
    private void onRewardResult(Boolean pass) {
        if (pass) {
            dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    /**
     * Wired to the pay button. It starts the purchase flow keyed by position, and the outcome
     * arrives in onRewardResult.
     */
    private void onRewardClicked(View v) {
        rewardLauncher.launch(position);
    }

    public static class DialogText {
        public String title;
        public String message;
        public String warning;
        public String rewardButton;
        public String payButton;
    }

    /**
     * Fallback when neither JSON source matches. productPrice is unused here, and the empty
     * warning keeps the warning view hidden.
     */
    public final DialogText defaultText(Context context, String productPrice) {
        DialogText text = new DialogText();
        text.title = context.getString(TextIds.payOrRewardTitle);
        text.message = context.getString(TextIds.payOrRewardMessage);
        text.warning = "";
        text.rewardButton = context.getString(TextIds.payOrRewardRewardButton);
        text.payButton = context.getString(TextIds.payOrRewardPayButton);
        return text;
    }

    /**
     * Stops at the first non-null result, so an unusable remote entry falls through to the asset
     * and then to resources.
     */
    public final DialogText loadText(Context context, String productPrice) {
        DialogText text = loadTextFromConfig(context, productPrice);
        if (text != null) {
            return text;
        }
        text = loadTextFromAssets(context, productPrice);
        if (text != null) {
            return text;
        }
        return defaultText(context, productPrice);
    }

    public final DialogText loadTextFromConfig(Context context, String productPrice) {
        String jsonString = RemoteConfig.getRemoteString(context, "request_vip_permission_config");
        return parseText(jsonString, productPrice);
    }

    public final DialogText loadTextFromAssets(Context context, String productPrice) {
        if (AssetUtils.assetExists(context, "request_vip_permission.json")) {
            String jsonString = AssetUtils.readAssetText(context, "request_vip_permission.json");
            return parseText(jsonString, productPrice);
        }
        return null;
    }

    /**
     * Expects
     * {"position_list":[{"position":…,"pay_or_reward_dialog":{title,message,button_reward,button_pay,warning?}}]}.
     * Only the first entry whose position matches is used; if it has no dialog object, the loop
     * breaks and null is returned, even when later entries have the same position. A missing
     * required key throws, is logged, and yields null.
     */
    public final DialogText parseText(String jsonString, String productPrice) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(jsonString);
            if (!obj.has("position_list")) return null;
            JSONArray positionObjList = obj.getJSONArray("position_list");
            for (int i = 0; i < positionObjList.length(); i++) {
                JSONObject positionObj = positionObjList.getJSONObject(i);
                if (positionObj.getString("position").equals(position)) {
                    if (positionObj.has("pay_or_reward_dialog")) {
                        JSONObject obj2 = positionObj.getJSONObject("pay_or_reward_dialog");
                        DialogText text = new DialogText();
                        // Each "@price" is replaced. onViewCreated passes an empty price, so
                        // "Unlock for @price" becomes "Unlock for ". The warning gets no
                        // substitution.
                        text.title = obj2.getString("title").replace("@price", productPrice);
                        text.message = obj2.getString("message").replace("@price", productPrice);
                        text.rewardButton = obj2.getString("button_reward").replace("@price", productPrice);
                        text.payButton = obj2.getString("button_pay").replace("@price", productPrice);
                        if (obj2.has("warning")) {
                            text.warning = obj2.getString("warning");
                        }
                        return text;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("PayOrRewardDialog", "parseDialogText failed", e);
        }
        return null;
    }

    private void onRewardGranted(boolean success) {
        if (success) {
            dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    /**
     * Callback from loadRewardAd. When an ad can be shown, the loading overlay is hidden 500 ms
     * later rather than at once.
     */
    private void onAdStatus(View loadingView, boolean canShow) {
        if (canShow) {
            adHelper.showRewardAd(position, this::onRewardGranted);
            loadingView.postDelayed(()->loadingView.setVisibility(View.GONE), 500);
        } else {
            // No ad available: the reward is granted anyway.
            dismiss();
            listener.onResult(true);
        }
    }

    /**
     * The throttle state is static and shared with UnlockDialog, so a tap within 500 ms of an
     * accepted tap in either dialog is dropped. The overlay is shown before the ad starts loading.
     */
    private void onRewardButtonClicked(View loadingView, View v) {
        if (ClickThrottle.isRapidTap()) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        adHelper.loadRewardAd(position, canShow -> onAdStatus(loadingView, canShow));
    }

    /**
     * Obtained when the fragment is constructed, but attached only in onViewCreated and released
     * in onDestroyView.
     */
    public final AdManager adHelper = AdManagers.get();

    @Override
    public void onDestroyView() {
        adHelper.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a callback no one can receive the result, so the dialog closes before any ad or
        // text work.
        if (listener == null) {
            dismiss();
            return;
        }

        adHelper.attach(this);
        adHelper.showBanner("ad_banner_request_vip_permission", view.findViewById(ViewIds.adContainer));

        DialogText text = loadText(requireContext(), "");
        ((TextView)view.findViewById(ViewIds.titleText)).setText(text.title);
        ((TextView)view.findViewById(ViewIds.messageText)).setText(text.message);
        ((Button)view.findViewById(ViewIds.payButton)).setText(text.payButton);
        ((Button)view.findViewById(ViewIds.rewardButton)).setText(text.rewardButton);
        // The warning view becomes visible only for non-empty text; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(text.warning)) {
            ((TextView)view.findViewById(ViewIds.warningText)).setText(text.warning);
            ((TextView)view.findViewById(ViewIds.warningText)).setVisibility(View.VISIBLE);
        }

        view.findViewById(ViewIds.payButton).setOnClickListener(this::onRewardClicked);

        View loadingView = view.findViewById(ViewIds.loadingView);
        view.findViewById(ViewIds.rewardButton).setOnClickListener(v -> onRewardButtonClicked(loadingView, v));
    }

    /**
     * dismissAllowingStateLoss lets activity-result or ad callbacks close the dialog after state
     * was saved without an IllegalStateException.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
