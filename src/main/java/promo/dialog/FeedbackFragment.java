/*
 * Feedback form: cancel closes the host activity, and submit requires a contact before sending the
 * text through FeedbackReporter. A dialog then shows the result. OK on the success dialog closes
 * the activity. The failure dialog only closes itself, so the form and its input stay for another
 * try.
 */
package promo.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.privacy.BasePrivacyFragment;
import app.privacy.FeedbackReporter;

public class FeedbackFragment extends BasePrivacyFragment {
    public FeedbackFragment() {
        super(FragmentLayouts.feedbackLayout);
    }

    private void onCancelClick(View v) {
        requireActivity().finish();
    }

    private void onDialogOk(DialogInterface dialog, int which) {
        requireActivity().finish();
    }

    /**
     * Passed as the send result callback: true shows the sent message, false the failed one.
     */
    private void showResultDialog(boolean result) {
        if (result) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(StringIds.feedbackSent))
                    .setPositiveButton(android.R.string.ok, this::onDialogOk)
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(StringIds.feedbackFailed))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
        }
    }

    /**
     * view is the fragment root captured by the listener in onViewCreated, so both inputs are
     * looked up in it rather than in the clicked button.
     */
    private void onSubmitClick(View view, View v) {
        TextView contactView = view.findViewById(ViewIds.contactInput);
        // Only spaces are removed, so a contact of nothing but spaces counts as empty and "a b" is
        // sent as "ab"; other whitespace such as tabs stays.
        String contact = contactView.getText().toString().replace(" ","");
        if (TextUtils.isEmpty(contact)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(StringIds.contactRequired))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }
        TextView contentView = view.findViewById(ViewIds.contentInput);
        // The feedback text is sent as typed and may be empty; only the contact is checked.
        String feedback = contentView.getText().toString();
        FeedbackReporter.sendFeedback(
                requireContext(), feedback, contact, this::showResultDialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        view.findViewById(ViewIds.cancelButton).setOnClickListener(this::onCancelClick);
        view.findViewById(ViewIds.confirmButton).setOnClickListener(v -> onSubmitClick(view, v));
    }
}
