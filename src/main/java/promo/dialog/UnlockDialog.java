/*
 * Shows a full-screen prompt that unlocks content through a rewarded ad and reports the outcome to
 * a ResultCallback. For the current position, its text comes from the "reward_dialog" object in
 * the same remote config key and asset file that PayOrRewardDialog reads, with string resources as
 * the fallback. Cancel reports false, while a granted reward or an unavailable ad reports true. If
 * no listener was set before the view was created, the dialog closes itself at once.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.remoteconfig.RemoteConfig;
import app.media.AssetUtils;
import app.ads.AdManager;
import app.ads.AdManagers;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnlockDialog extends DialogFragment {

    public interface ResultCallback {
        void onResult(boolean paidOrRewarded);
    }
    public ResultCallback listener = null;
    /**
     * Selects the position_list entry and is passed to the ad calls. The default matches entries
     * whose position is "reward_default".
     */
    public String position = "reward_default";

    public UnlockDialog() {
        super(LayoutIds.unlockDialog);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * A full-screen, transparent window leaves only the layout's own backdrop visible.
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
     * Reporting false separates a user cancel from success. Without a listener, cancel only closes
     * the dialog.
     */
    private void onCancelClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onResult(false);
        }
    }

    public static class DialogText {
        public String title;
        public String message;
        public String warning;
        public String cancelButton;
        public String rewardButton;
    }

    /**
     * Fallback text. The cancel label is the platform's android.R.string.cancel, and the empty
     * warning keeps the warning view hidden.
     */
    public final DialogText defaultText(Context context) {
        DialogText text = new DialogText();
        text.title = context.getString(TextIds.unlockTitle);
        text.message = context.getString(TextIds.unlockMessage);
        text.warning = "";
        text.cancelButton = context.getString(android.R.string.cancel);
        text.rewardButton = context.getString(TextIds.unlockRewardButton);
        return text;
    }

    /**
     * Stops at the first non-null source, so config without this position falls through to the
     * asset and then to resources.
     */
    public final DialogText loadText(Context context) {
        DialogText text = loadTextFromConfig(context);
        if (text != null) {
            return text;
        }
        text = loadTextFromAssets(context);
        if (text != null) {
            return text;
        }
        return defaultText(context);
    }

    public final DialogText loadTextFromConfig(Context context) {
        String jsonString = RemoteConfig.getRemoteString(context, "request_vip_permission_config");
        return parseText(jsonString);
    }

    public final DialogText loadTextFromAssets(Context context) {
        if (AssetUtils.assetExists(context, "request_vip_permission.json")) {
            String jsonString = AssetUtils.readAssetText(context, "request_vip_permission.json");
            return parseText(jsonString);
        }
        return null;
    }

    /**
     * Uses the same layout as PayOrRewardDialog's parser but reads "reward_dialog" with
     * button_cancel and button_reward, and substitutes no placeholders. The first matching
     * position decides: [{"position":"reward_default","pay_or_reward_dialog":{…}}] returns null
     * here even though the other dialog finds text in it.
     */
    public final DialogText parseText(String jsonString) {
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
                    if (positionObj.has("reward_dialog")) {
                        JSONObject obj2 = positionObj.getJSONObject("reward_dialog");
                        DialogText text = new DialogText();
                        text.title = obj2.getString("title");
                        text.message = obj2.getString("message");
                        text.cancelButton = obj2.getString("button_cancel");
                        text.rewardButton = obj2.getString("button_reward");
                        if (obj2.has("warning")) {
                            text.warning = obj2.getString("warning");
                        }
                        return text;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("UnlockDialog", "parseDialogText failed", e);
        }
        return null;
    }

    /**
     * Receives the ad's outcome. False leaves the dialog open for another try.
     */
    private void onRewardGranted(boolean success) {
        if (success) {
            dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    /**
     * When an ad can be shown, the loading overlay is hidden 500 ms later rather than at once.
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
     * The static throttle state is shared with PayOrRewardDialog, so taps within 500 ms of an
     * accepted tap in either dialog are ignored. The overlay is shown before the ad starts
     * loading.
     */
    private void onUnlockClicked(View loadingView, View v) {
        if (ClickThrottle.isRapidTap()) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        adHelper.loadRewardAd(position, canShow -> onAdStatus(loadingView, canShow));
    }

    /**
     * Obtained at construction. It is attached in onViewCreated and released in onDestroyView.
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

        // A missing callback ends the dialog before text loading, ad attach and banner display.
        if (listener == null) {
            dismiss();
            return;
        }

        DialogText text = loadText(requireContext());
        ((TextView)view.findViewById(ViewIds.titleText)).setText(text.title);
        ((TextView)view.findViewById(ViewIds.messageText)).setText(text.message);
        ((Button)view.findViewById(ViewIds.actionButton)).setText(text.rewardButton);
        ((Button)view.findViewById(ViewIds.dismissButton)).setText(text.cancelButton);
        // The warning view is shown only for non-empty text.
        if (!TextUtils.isEmpty(text.warning)) {
            ((TextView)view.findViewById(ViewIds.warningText)).setText(text.warning);
            ((TextView)view.findViewById(ViewIds.warningText)).setVisibility(View.VISIBLE);
        }

        // The banner uses the same placement name as PayOrRewardDialog.
        adHelper.attach(this);
        adHelper.showBanner("ad_banner_request_vip_permission", view.findViewById(ViewIds.adContainer));

        view.findViewById(ViewIds.dismissButton).setOnClickListener(this::onCancelClicked);

        View loadingView = view.findViewById(ViewIds.loadingView);
        view.findViewById(ViewIds.actionButton).setOnClickListener(v -> onUnlockClicked(loadingView, v));
    }

    /**
     * Lets ad callbacks close the dialog after state was saved without an IllegalStateException.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
