package app.crop.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanbenia.crop.R;

/**
 * A progress dialog with an optional message, shown while a crop is saved or a request runs. The
 * user can't dismiss it; its owner does.
 */
public class LoadingDialog extends DialogFragment {
    private String message;

    public LoadingDialog() {
        super(R.layout.dialog_loading);
        // Set in the constructor so back presses and outside taps never close it.
        setCancelable(false);
    }

    /**
     * Takes effect only if called before the view is created.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView messageView = view.findViewById(R.id.loading_message);
        messageView.setText(message);
        // A null message hides the text view. An empty string still shows it.
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Allows state loss so that showing after the state is saved does not throw. The dialog
        // appears when the transaction runs, not within this call.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // For the same reason, dismissing after the state is saved must not throw.
        dismissAllowingStateLoss();
    }
}
