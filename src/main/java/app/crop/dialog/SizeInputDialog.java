/*
 * A full-screen, non-cancelable dialog fragment that asks for a width and height and reports them
 * to a listener. Confirm reads both fields and stays open on empty, non-numeric or zero input;
 * otherwise it closes before calling the listener. Cancel just closes.
 */
package app.crop.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanbenia.crop.R;

public class SizeInputDialog extends DialogFragment {
    @Override
    public void dismiss() {
        // Closing with state loss allowed means a dismiss after the host has saved its state does
        // not throw.
        dismissAllowingStateLoss();
    }

    public interface SizeListener {
        void onSizeSelected(int w, int h);
    }

    /**
     * The listener is held only in this field and not in arguments, so a fragment that the system
     * recreates has no listener, and confirm then just closes it.
     */
    public SizeListener listener = null;

    public SizeInputDialog() {
    }

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View topView, View v) {
        EditText widthEditText = topView.findViewById(R.id.widthEt);
        if (TextUtils.isEmpty(widthEditText.getText().toString())) return;
        EditText heightEditText = topView.findViewById(R.id.heightEt);
        if (TextUtils.isEmpty(heightEditText.getText().toString())) return;
        int width, height;
        try {
            width = Integer.parseInt(widthEditText.getText().toString());
            height = Integer.parseInt(heightEditText.getText().toString());
        } catch (NumberFormatException e) {
            // Too large for int: the dialog stays open, as for an empty field.
            return;
        }
        // A zero side has no ratio: the dialog stays open too.
        if (width == 0 || height == 0) return;
        // The dialog is already dismissing when the listener runs, so the listener may open
        // another dialog right away.
        dismiss();
        if (null != listener) {
            listener.onSizeSelected(width, height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_size_input, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            // The window fills the screen with a transparent background, so only the inflated
            // layout is seen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside taps don't close it; only the confirm and cancel views do.
        setCancelable(false);
        view.findViewById(R.id.confirmTv).setOnClickListener(v -> onConfirmClick(view, v));
        view.findViewById(R.id.cancelTv).setOnClickListener(this::onCancelClick);
    }
}
