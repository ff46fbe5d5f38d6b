/*
 * Edits a text sticker, seeded from a TransformBox's text block or from blank defaults. The edit
 * field shows the current text, font and colors and opens the keyboard. Two color picker pages in
 * a bottom pager feed applyColor, which repaints the field and stores the color. confirm passes
 * the field, the stored colors and the font path to the callback when the text isn't empty, then
 * hides the keyboard and closes; closing any other way reports nothing.
 */
package app.crop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanbenia.crop.R;
import com.lanbenia.crop.ui.widget.NoScrollViewPager;
import com.draveto.module.smartapp.app.QXActivity;

import app.picker.PictureUtils;
import app.crop.core.ui.fragment.ColorPickerFragment;
import app.overlay.TextBlock;
import app.overlay.TransformBox;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;

/**
 * 创建文本类型的贴纸
 * Full-screen dialog for editing a text sticker's text, colors and font, reporting the result
 * through a listener.
 */
public class TextStickerDialog extends DialogFragment implements ColorPickerFragment.ColorListener, View.OnClickListener {
    /**
     * The log tag used by applyColor when it catches an exception.
     */
    public static final String TAG = TextStickerDialog.class.getSimpleName();

    /**
     * Set in onAttach by casting the host, so the host must be a QXActivity.
     */
    public QXActivity activity;
    public EditText editText;

    public interface TextEditListener {
        void onConfirm(EditText et, int backgroundColor, int color, String fontPath);
    }

    /**
     * Defaults for a new sticker: empty text, a background color of 0 (fully transparent ARGB),
     * black text and no font path.
     */
    public String text = "";
    public int backgroundColor = 0;
    public int textColor = Color.BLACK;
    public String fontPath = "";
    public TextStickerDialog.TextEditListener callback = null;

    public TextStickerDialog() {

    }

    /**
     * The block's values are copied only here and are not kept in arguments, so a fragment that
     * the system recreates falls back to the defaults above.
     */
    public TextStickerDialog(TransformBox transformBox) {
        TextBlock textBlock = transformBox.getTextBlock();
        text = textBlock.getText();
        backgroundColor = textBlock.getBackgroundColor();
        textColor = textBlock.getColor();
        fontPath = textBlock.getFontPath();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (QXActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Drops the dialog's title bar so the layout fills the window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_edit_text_sticker, container, false);
    }

    @Override
    public void onClick(View v) {
        // Only btnNULL uses this listener, and a tap on it has no effect beyond this check.
        if (PictureUtils.isFastClick()) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cleared on destroy, so the fragment no longer holds the caller once it
        // is gone.
        callback = null;
    }

    public void setCallback(TextStickerDialog.TextEditListener listener) {
        this.callback = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The keyboard is hidden on every dismissal, including back presses and outside taps,
        // because the dialog is cancelable.
        KeyboardUtils.hideSoftInput(getView());
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        KeyboardUtils.hideSoftInput(getView());
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The width is then reset to the display's pixel width, while the height set just above is
        // kept.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    private void onOkClick(View v) {
        confirm();
    }

    private void onCloseClick(View v) {
        KeyboardUtils.hideSoftInput(getView());
        dismiss();
    }

    private void onEditClick(View v) {
        // Focus is re-enabled before it is requested, then the keyboard is shown for typing.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        KeyboardUtils.showSoftInput();
    }

    private void onSubmitClick(View v) {
        confirm();
    }

    public final void confirm() {
        // Empty text reports nothing, yet the dialog still closes and hides the keyboard.
        if (!editText.getText().toString().isEmpty() && null != callback) {
            callback.onConfirm(editText, backgroundColor, textColor, fontPath);
        }
        KeyboardUtils.hideSoftInput(getView());
        dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(true);
        editText = view.findViewById(R.id.add_text_edittext);

        // Loads the font from the stored file path; if the file can't be read, the layout's
        // typeface is kept.
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                Typeface typeFace = Typeface.createFromFile(fontPath);
                editText.setTypeface(typeFace);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else {
            editText.setTypeface(Typeface.DEFAULT);
        }

        editText.setText(text);
        editText.setTextColor(textColor);
        editText.setBackgroundColor(backgroundColor);
        // Focusing the field and forcing the keyboard open lets typing start at once.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        view.findViewById(R.id.closeIv).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.editIv).setOnClickListener(this::onEditClick);
        view.findViewById(R.id.okIv).setOnClickListener(this::onOkClick);
        view.findViewById(R.id.submitIv).setOnClickListener(this::onSubmitClick);

        NoScrollViewPager bottomViewPager = view.findViewById(R.id.bottom_view_pager);
        // Page 0 picks the background colour (action 1), page 1 the text colour (action 0); both
        // report to applyColor.
        ColorPickerFragment backgroundColorFragment = ColorPickerFragment.newInstance(1);
        backgroundColorFragment.setListener(this);

        ColorPickerFragment textColorFragment = ColorPickerFragment.newInstance(0);
        textColorFragment.setListener(this);

        // getItem returns the two fragments created above for positions 0 and 1; since getCount is
        // 2, no other position is asked for.
        bottomViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                LogUtils.i("FragmentPagerAdapter", "EditTextStickerFragment,getItem,position:" + i);
                if (i == 0) {
                    return backgroundColorFragment;
                } else if (i == 1) {
                    return textColorFragment;
                } else {
                    return null;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        // Tapping this button on another page moves to page 0, the background color picker, and
        // shows the pager; tapping it on page 0 toggles the pager. Its selected state follows the
        // pager's visibility, and btnColor is deselected.
        view.findViewById(R.id.btnFont).setOnClickListener(v -> {
            if (bottomViewPager.getCurrentItem() != 0) {
                bottomViewPager.setCurrentItem(0);
                bottomViewPager.setVisibility(View.VISIBLE);
            } else {
                bottomViewPager.setVisibility(bottomViewPager.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
            v.setSelected(bottomViewPager.getVisibility() == View.VISIBLE);
            view.findViewById(R.id.btnColor).setSelected(false);
        });

        // Same as btnFont, but for page 1, the text color picker.
        view.findViewById(R.id.btnColor).setOnClickListener(v -> {
            if (bottomViewPager.getCurrentItem() != 1) {
                bottomViewPager.setCurrentItem(1);
                bottomViewPager.setVisibility(View.VISIBLE);
            } else {
                bottomViewPager.setVisibility(bottomViewPager.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
            v.setSelected(bottomViewPager.getVisibility() == View.VISIBLE);
            view.findViewById(R.id.btnFont).setSelected(false);
        });
        view.findViewById(R.id.btnNULL).setOnClickListener(this);
    }

    @Override
    public void applyColor(int action, int color) {
        try {
            // Colors that arrive while the host finishes are ignored, and any exception is logged
            // instead of thrown.
            if (activity.isFinishing()) {
                return;
            }
            EditText editText = getEditText();
            if (null == editText) return;
            // action 1 colors the background, any other value the text
            if (action == 1) {
                editText.setBackgroundColor(color);
                // The stored color is what confirm reports, so the field and the stored value stay
                // in step.
                setBackgroundColor(color);
            } else {
                editText.setTextColor(color);
                setTextColor(color);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
