/*
 * Holds the colour as an HSV array plus a separate alpha. It lays the panels out from the right
 * edge: alpha bar, then hue bar, then the saturation/value panel filling what is left. Layout is
 * recomputed on every draw and touch, so size, padding and width setters take effect without a
 * layout pass. Each touch maps its vertical position to a fraction, 0 at the top and 1 at the
 * bottom, shared by all three panels.
 */
package com.lanbenia.crop.ui.widget.colorpick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour picker: a saturation/value panel, then a hue bar and an alpha bar, side by side. A
 * touch on a panel sets that part of the colour and reports the new colour.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    /**
     * Spacing and widths are in pixels.
     */
    private int panelSpacing = 30;
    private int huePanelWidth = 30;
    private int alphaPanelWidth = 30;
    /**
     * Starts as pure red at full saturation and value, fully opaque.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private int alpha = 255;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSpacing(int panelSpacing) {
        this.panelSpacing = panelSpacing;
        invalidate();
    }

    public void setHuePanelWidth(int width) {
        this.huePanelWidth = width;
        invalidate();
    }

    public void setAlphaPanelWidth(int width) {
        this.alphaPanelWidth = width;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void layoutPanels() {
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        alphaRect.set(right - alphaPanelWidth, top, right, bottom);
        // Example: width 300 with no padding and default sizes gives alpha 270–300, hue 210–240
        // and the saturation/value panel 0–180.
        hueRect.set(alphaRect.left - panelSpacing - huePanelWidth, top, alphaRect.left - panelSpacing, bottom);
        svRect.set(getPaddingLeft(), top, hueRect.left - panelSpacing, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutPanels();
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // Multiplying white→hue across by white→black down makes the top left white, the top right
        // the pure hue, and the bottom black.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, paint);

        // Seven stops at 0, 60 … 360 degrees, so the bar ends on red again.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);

        int opaque = Color.HSVToColor(hsv);
        // Runs from the current colour at the top to the same colour with alpha 0 at the bottom.
        paint.setShader(new LinearGradient(0, alphaRect.top, 0, alphaRect.bottom, opaque, opaque & 0x00ffffff, Shader.TileMode.CLAMP));
        canvas.drawRect(alphaRect, paint);
        paint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        layoutPanels();
        float x = event.getX();
        // Y is clamped to the panels' shared top and bottom, so drags past the edges stick at 0 or
        // 1.
        float y = Math.max(svRect.top, Math.min(event.getY(), svRect.bottom));
        // A panel of zero height yields fraction 0 rather than dividing by zero.
        float fraction = svRect.height() <= 0 ? 0 : (y - svRect.top) / svRect.height();
        // X alone picks the panel. The gap left of the alpha bar counts as hue, and the gap left
        // of the hue bar counts as saturation/value. Example: fraction 0.25 on the alpha bar gives
        // round(191.25) = 191.
        if (x >= alphaRect.left) {
            alpha = Math.round(255 * (1 - fraction));
        } else if (x >= hueRect.left) {
            // Hue runs from 0 at the top to 360 at the bottom, matching the drawn bar.
            hsv[0] = 360f * fraction;
        } else {
            float clampedX = Math.max(svRect.left, Math.min(x, svRect.right));
            // X clamped to the panel gives saturation 0 at the left edge and 1 at the right.
            hsv[1] = svRect.width() <= 0 ? 0 : (clampedX - svRect.left) / svRect.width();
            hsv[2] = 1 - fraction;
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        // Returning true keeps the whole gesture, so drags keep updating the colour.
        return true;
    }
}
