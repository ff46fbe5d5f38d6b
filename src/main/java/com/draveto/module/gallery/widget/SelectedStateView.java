/*
 * Draws a ring or a filled, numbered circle centred in the view, chosen by the count.
 * setSelectedCount stores the count and invalidates the view so onDraw repaints. Both branches
 * share one Paint, so each sets its own style and colour again.
 */
package com.draveto.module.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mark on a gallery image: an empty ring when the image is not picked, a filled circle with
 * the number of picks when it is.
 */
public class SelectedStateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedCount;

    public SelectedStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two pixels are kept free so the 3-pixel stroke, half of which lies outside the circle,
        // stays in the view; for example, a 48×40 view gives a radius of 18.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (selectedCount > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(radius);
            // drawText's y is the baseline, so dropping it a third of the radius below centre puts
            // the digits near the middle.
            canvas.drawText(String.valueOf(selectedCount), cx, cy + radius / 3, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
