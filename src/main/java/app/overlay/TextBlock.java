/*
 * Lays out a string with StaticLayout at a chosen width and draws it over a background colour,
 * clipped to that layout's size. The constructor calls initPaint to set typeface, size and colour
 * on the paint and build the first layout; wrapToWidth rebuilds the layout and copies width and
 * height back from it. update takes new text, colours and font from an EditText and rewraps at the
 * current width. minWidth serves both as the paint's text size and as the smallest width
 * wrapToWidth accepts.
 */
package app.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.EditText;

import app.drawing.source.ViewState;
import app.editor.element.EditEngine;
import app.editor.element.RenderTarget;

public class TextBlock {

    public final TextPaint paint = new TextPaint();
    public String text;
    public int width, height;
    public StaticLayout layout;
    public int color;
    public int backgroundColor;
    public float minWidth;
    public String fontPath;

    public TextBlock(String text, int color, int backgroundColor,
                     String fontPath, float minWidth, int width, int height) {
        this.fontPath = fontPath;
        this.text = text;
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.minWidth = minWidth;
        this.width = width;
        this.height = height;
        initPaint();
    }


    /**
     * The EditText must already be laid out: its layout gives the starting width and height, and
     * its text size becomes minWidth.
     */
    public static TextBlock fromEditText(EditText edit, int backgroundColor, int color,
                                         String fontPath) {
        Layout layout = edit.getLayout();
        return new TextBlock(edit.getText().toString(), color, backgroundColor, fontPath,
                edit.getPaint().getTextSize(),
                layout.getWidth(), layout.getHeight());
    }

    public void remeasure() {
        wrapToWidth(width);
    }

    /**
     * A width below minWidth keeps the old layout. Otherwise the width is truncated, so 120.7
     * wraps at 120, and the height follows from the wrapped line count.
     */
    public void wrapToWidth(float width) {
        if (width < minWidth) {
            return;
        }
        layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);
        this.width = layout.getWidth();
        this.height = layout.getHeight();
    }

    /**
     * Draws at the origin in block coordinates, so callers set up any transform first; the clip
     * limits the background fill to the block, and restore removes it again.
     */
    public void draw(Canvas canvas, EditEngine editEngine, RenderTarget target, ViewState viewState) {
        canvas.save();
        canvas.clipRect(new Rect(0, 0, width, height));
        canvas.drawColor(backgroundColor);
        layout.draw(canvas);
        canvas.restore();

    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getFontPath() {
        return fontPath;
    }

    public float getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    /**
     * A font that fails to load only prints the exception and keeps the paint's previous typeface.
     * The layout built here skips the minWidth check of wrapToWidth.
     */
    public final void initPaint() {
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                Typeface innerFont = Typeface.createFromFile(fontPath);
                paint.setTypeface(innerFont);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        paint.setAntiAlias(true);
        paint.setTextSize(minWidth);
        paint.setColor(color);
        layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /**
     * Text size is not changed here; remeasure reuses this paint, so colour and typeface are set
     * on it directly before rewrapping.
     */
    public TextBlock update(EditText editView, int bgColor, int textColor,
                     String innerFontPath) {
        this.fontPath = innerFontPath;
        this.text = editView.getText().toString();
        this.backgroundColor = bgColor;
        this.color = textColor;
        paint.setColor(textColor);
        if (!TextUtils.isEmpty(innerFontPath)) {
            try {
                Typeface innerFont = Typeface.createFromFile(innerFontPath);
                paint.setTypeface(innerFont);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }

        remeasure();
        return this;
    }
}
