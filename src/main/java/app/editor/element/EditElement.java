/*
 * Abstract drawable editor content that reports its size, a copy of itself and pending actions;
 * getBounds turns the width and height into a rectangle at the origin.
 */
package app.editor.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public abstract class EditElement {
    public abstract EditElement copy();

    public abstract int draw(Canvas canvas, Paint paint, int i, Context context);

    public abstract List<PendingAction> getActions();

    public abstract int getHeight();

    public abstract int getWidth();

    public RectF getBounds() {
        return new RectF(0.0f, 0.0f, getWidth(), getHeight());
    }
}
