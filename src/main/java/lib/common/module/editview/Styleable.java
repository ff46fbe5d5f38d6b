/*
 * Gives EditView's styleable resources short names: editView is the attribute array to pass when
 * obtaining the view's styled attributes, and each other constant is an index into the resulting
 * TypedArray.
 */
package lib.common.module.editview;

import com.lanbenia.crop.R;

/**
 * The XML attributes of EditView.
 */
public final class Styleable {
    public static final int[] editView = R.styleable.EditView;
    /**
     * Reads the drawMode attribute.
     */
    public static final int mode = R.styleable.EditView_drawMode;
    public static final int fillBitmap = R.styleable.EditView_fillBitmap;
    public static final int imageBitmap = R.styleable.EditView_imageBitmap;
    public static final int maskBitmap = R.styleable.EditView_maskBitmap;
    public static final int strokeBitmap = R.styleable.EditView_strokeBitmap;
    public static final int textBitmap = R.styleable.EditView_textBitmap;
    public static final int canvasBitmap = R.styleable.EditView_canvasBitmap;
    public static final int overlayColor = R.styleable.EditView_overlayColor;
}
