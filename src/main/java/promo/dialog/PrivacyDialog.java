/*
 * Shows a non-cancelable consent dialog whose message links to the privacy policy and the terms,
 * and reports the user's choice to a ConsentCallback. onViewCreated formats the message, attaches
 * one ClickableSpan to each label, and wires the accept and decline buttons. Each link opens
 * SmartFragmentActivity hosting TermsFragment, with the matching HTML text passed as extra data.
 * Each button dismisses first and then notifies the listener, if one is set.
 */
package promo.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartapp.base.SmartFragmentActivity;

import app.privacy.AppNames;
import app.privacy.PrivacyPolicyHtml;
import app.privacy.TermsFragment;

public class PrivacyDialog extends DialogFragment {

    /**
     * Closes before the callback, so the listener runs while the dialog is already dismissing.
     */
    private void onDeclineClicked(View v) {
        dismiss();

        if (listener != null) {
            listener.onDecline();
        }
    }

    private void onAcceptClicked(View v) {
        dismiss();

        if (listener != null) {
            listener.onAccept();
        }
    }

    /**
     * A full-screen window with a transparent background leaves only the layout's own drawing
     * visible.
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

    public interface ConsentCallback {
        void onDecline();
        void onAccept();
    }
    /**
     * Optional. With no listener, both buttons still close the dialog, but the choice is not
     * reported anywhere.
     */
    public ConsentCallback listener = null;

    public void setListener(ConsentCallback listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout here rather than through the constructor. attachToRoot is false because
     * the dialog adds the returned view itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.privacyDialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back presses and outside taps cannot close it, so the user has to press one of the two
        // buttons.
        setCancelable(false);

        String privacyLabel = getString(TextIds.privacyPolicyLabel);
        String termsLabel = getString(TextIds.termsLabel);

        String appName = AppNames.getAppName(requireContext());
        // The format string takes the app name twice, followed by the privacy label and then the
        // terms label.
        String message = getString(TextIds.privacyFormat, appName, appName, privacyLabel, termsLabel);
        SpannableStringBuilder span = new SpannableStringBuilder(message);
        // indexOf finds only the first occurrence. The label must appear in the formatted message,
        // because -1 would give setSpan a negative start. If the app name contained the label
        // text, the link would land inside the name.
        int index = message.indexOf(privacyLabel);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", TermsFragment.class.getName());
                intent.putExtra("extra_data", PrivacyPolicyHtml.getPrivacyPolicy(requireContext()));
                startActivity(intent);
            }
        }, index, index + privacyLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // index is reused for the terms label and is computed against the same message string.
        index = message.indexOf(termsLabel);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", TermsFragment.class.getName());
                intent.putExtra("extra_data", PrivacyPolicyHtml.getTermsOfService(requireContext()));
                startActivity(intent);
            }
        }, index, index + termsLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)view.findViewById(ViewIds.messageText)).setText(span);
        ((TextView)view.findViewById(ViewIds.messageText)).setMovementMethod(LinkMovementMethod.getInstance());

        // The action button accepts and the dismiss button declines. The LinkMovementMethod set
        // above is what passes taps on to the spans.
        view.findViewById(ViewIds.actionButton).setOnClickListener(this::onAcceptClicked);
        view.findViewById(ViewIds.dismissButton).setOnClickListener(this::onDeclineClicked);
    }

    /**
     * Allows closing after state was saved without an IllegalStateException.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
