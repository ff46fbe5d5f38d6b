package app.crop.core.ui.sheet;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom sheet that holds the custom colour picker.
 */
public class ColorPickerSheet extends BottomSheetDialog {

    /**
     * The theme goes unchanged to BottomSheetDialog.
     */
    public ColorPickerSheet(Context context, int theme) {
        super(context, theme);
    }
}
