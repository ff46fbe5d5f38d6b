/*
 * Offers ad removal as a purchase: the action button launches the VIP result contract with
 * "remove_ads", and the dismiss button closes the dialog. A passed purchase dismisses and reports
 * true, and cancel dismisses and reports false. A failed purchase leaves the dialog open and
 * reports nothing. The message and button texts come only from string resources.
 */
package promo.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.user.contract.VipResultContract;

public class RemoveAdsDialog extends DialogFragment {

    public interface ResultCallback {
        void onResult(boolean removed);
    }
    public ResultCallback listener = null;

    public RemoveAdsDialog() {
        super(LayoutIds.removeAdsDialog);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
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

    /**
     * Initialized as a field so registration happens before the fragment is created, as
     * registerForActivityResult requires.
     */
    public final ActivityResultLauncher<String> purchaseLauncher = registerForActivityResult(
            new VipResultContract(),
            this::onPurchaseResult
    );

    /**
     * A false result changes nothing, so the user can retry or cancel.
     */
    private void onPurchaseResult(Boolean pass) {
        if (pass) {
            dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    /**
     * The listener is optional; without one, cancel only closes the dialog.
     */
    private void onCancelClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onResult(false);
        }
    }

    private void onRemoveAdsClicked(View v) {
        purchaseLauncher.launch("remove_ads");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(ViewIds.dismissButton).setOnClickListener(this::onCancelClicked);

        ((TextView)view.findViewById(ViewIds.messageText)).setText(getString(TextIds.removeAdsMessage));
        ((Button)view.findViewById(ViewIds.actionButton)).setText(getString(TextIds.removeAdsButton));
        view.findViewById(ViewIds.actionButton).setOnClickListener(this::onRemoveAdsClicked);
    }

    /**
     * Allows closing from the purchase result after state was saved without an
     * IllegalStateException.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
