/*
 * Shows a non-cancelable rating prompt with rate, feedback and later buttons. Its text comes from
 * the remote "rate_config" string, then the bundled rate_config.json asset, then string resources,
 * with "@app_name" replaced by the app's name. Rate and feedback mark the app as rated and open
 * the store or the feedback page; later clears that mark instead. Each button logs its own event
 * and then dismisses.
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

import app.remoteconfig.RemoteConfig;
import app.media.AssetUtils;
import app.privacy.AppNames;
import app.privacy.PrivacyDialogFragment;
import app.privacy.RatingHelper;

import org.json.JSONObject;

public class RateUsDialog extends PrivacyDialogFragment {

    /**
     * Cancelability is set in the constructor, so only the three buttons can close the prompt.
     */
    public RateUsDialog() {
        super(LayoutIds.rateUsDialog);
        setCancelable(false);
    }

    /**
     * Records the rating before navigating and logging, then closes.
     */
    private void onRateClicked(View v) {
        RatingHelper.markRated(requireContext());
        PageNavigator.gotoMarket(requireActivity());
        trackEvent("event_rate_us_rate_clicked");

        dismiss();
    }

    private void onFeedbackClicked(View v) {
        RatingHelper.markRated(requireContext());
        PageNavigator.openFeedback(requireActivity());
        trackEvent("event_rate_us_feedback_clicked");

        dismiss();
    }

    /**
     * Unlike the other two buttons, this clears the rated mark instead of setting it.
     */
    private void onLaterClicked(View v) {
        RatingHelper.clearRated(requireContext());
        trackEvent("event_rate_us_later_clicked");

        dismiss();
    }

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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadText never returns null, because the resource fallback always builds an object.
        DialogText t = loadText(requireContext());
        // An empty title hides the title view. An empty later text likewise hides the later
        // button, leaving only rate and feedback.
        if (TextUtils.isEmpty(t.title)) {
            view.findViewById(ViewIds.titleText).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(ViewIds.titleText)).setText(t.title);
        }
        ((TextView)view.findViewById(ViewIds.messageText)).setText(t.message);
        ((Button)view.findViewById(ViewIds.rateButton)).setText(t.rateButton);
        ((Button)view.findViewById(ViewIds.feedbackButton)).setText(t.feedbackButton);
        if (TextUtils.isEmpty(t.laterButton)) {
            view.findViewById(ViewIds.laterButton).setVisibility(View.GONE);
        } else {
            ((Button)view.findViewById(ViewIds.laterButton)).setText(t.laterButton);
        }

        view.findViewById(ViewIds.rateButton).setOnClickListener(this::onRateClicked);
        view.findViewById(ViewIds.feedbackButton).setOnClickListener(this::onFeedbackClicked);
        view.findViewById(ViewIds.laterButton).setOnClickListener(this::onLaterClicked);
    }

    /**
     * The first non-null source wins. Config that parses but lacks "dialog_text" falls through to
     * the asset and then to resources.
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

    public static class DialogText {
        public String title;
        public String message;
        public String rateButton;
        public String feedbackButton;
        public String laterButton;
    }

    public final DialogText defaultText(Context context) {
        DialogText text = new DialogText();
        text.title = context.getString(TextIds.rateUsTitle);
        // Each "@app_name" is replaced, e.g. "Enjoying @app_name?" shows the app name between
        // "Enjoying " and "?".
        text.message = context.getString(TextIds.rateUsMessage).replace("@app_name", AppNames.getAppName(getContext()));
        text.laterButton = context.getString(TextIds.rateUsLaterButton);
        text.feedbackButton = context.getString(TextIds.rateUsFeedbackButton);
        text.rateButton = context.getString(TextIds.rateUsRateButton);
        return text;
    }

    public final DialogText loadTextFromConfig(Context context) {
        String jsonString = RemoteConfig.getRemoteString(context, "rate_config");
        return parseText(jsonString);
    }

    public final DialogText loadTextFromAssets(Context context) {
        if (AssetUtils.assetExists(context, "rate_config.json")) {
            String jsonString = AssetUtils.readAssetText(context, "rate_config.json");
            return parseText(jsonString);
        }
        return null;
    }

    /**
     * Expects {"dialog_text":{title,message,button_later,button_feedback,button_rate}}. All five
     * keys are required, and a missing one throws, is logged and returns null. Empty strings are
     * accepted, which is how config can hide the title or the later button.
     */
    public final DialogText parseText(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(jsonString);
            if (obj.has("dialog_text")) {
                JSONObject obj2 = obj.getJSONObject("dialog_text");
                DialogText text = new DialogText();
                text.title = obj2.getString("title");
                text.message = obj2.getString("message").replace("@app_name", AppNames.getAppName(getContext()));
                text.laterButton = obj2.getString("button_later");
                text.feedbackButton = obj2.getString("button_feedback");
                text.rateButton = obj2.getString("button_rate");
                return text;
            }
        } catch (Exception e) {
            Log.e("RateUsDialog", "parseDialogText failed", e);
        }
        return null;
    }

    /**
     * Only defers to the superclass; nothing extra is released here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Lets button handlers close the prompt after state was saved without an
     * IllegalStateException.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
