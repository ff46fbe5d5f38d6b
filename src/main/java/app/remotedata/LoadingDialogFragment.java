/*
 * Full-screen dialog with a progress indicator, a message and a cancel button. Callers read the
 * cancel state through isCancelled and push progress through updateProgress. Dismissal always
 * allows state loss.
 */
package app.remotedata;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public class LoadingDialogFragment extends DialogFragment {

    public CircularProgressIndicator progressIndicator = null;
    public TextView messageView = null;

    /**
     * Set only by the cancel button and never cleared, so one instance stays cancelled.
     */
    public boolean cancelled = false;

    public LoadingDialogFragment() {
        // The layout id given to the superclass constructor is inflated as the fragment's view,
        // which onViewCreated then searches.
        super(LayoutResources.loadingDialog);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            // Replaces the window's default background with a transparent one, so only the
            // layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressIndicator = view.findViewById(IdResources.progressIndicator);
        messageView = view.findViewById(IdResources.messageText);

        view.findViewById(IdResources.cancelButton)
            .setOnClickListener(this::onCancelClick);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Committing while allowing state loss, and ignoring any exception, lets show be
            // called even after the host saved its state.
            ft.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    private void onCancelClick(View view) {
        cancelled = true;
        // This text stays, because updateProgress returns early once the flag is set.
        messageView.setText(StringResources.cancelledText);
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    public void updateProgress(int progress) {
        if (cancelled) {
            return;
        }

        if (progressIndicator != null) {
            // The first update switches the indicator from indeterminate to determinate.
            progressIndicator.setIndeterminate(false);
            progressIndicator.setProgress(progress);
        }

        // Both views are null until onViewCreated, so updates before then change nothing.
        if (messageView != null) {
            messageView.setText(getString(StringResources.progressText, progress));
        }
    }
}
