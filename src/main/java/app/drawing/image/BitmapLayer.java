package app.drawing.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.drawing.source.BitmapSource;
import app.editor.element.EditElement;
import app.editor.element.PendingAction;
import app.plugin.AttachDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a bitmap image that can be drawn by a Layer,
 * optionally mirrored horizontally.
 *
 */

public class BitmapLayer extends EditElement {

    /**
     * The image source drawn by this element.
     */
    public BitmapSource source;

    /**
     * When true, the image is flipped around its vertical center line.
     */
    public boolean mirrored;

    public BitmapLayer(BitmapSource source) {
        this.mirrored = false;
        this.source = source;
    }

    public BitmapLayer(){
        this.mirrored = false;
        this.source = null;
    }

    @Override
    public EditElement copy() {
        // The copy shares the same BitmapSource, so decoded bitmaps are shared too.
        BitmapLayer b = new BitmapLayer(this.source);
        b.setMirrored(this.isMirrored());
        return b;
    }

    /**
     * Draws the bitmap onto the given Canvas.
     *
     * @param canvas The Canvas to use for drawing the bitmap.
     * @param paint  The paint to paint the bitmap with.
     * @param context The context to provide asset access.
     * @return The result of {@link BitmapSource#draw}.
     */
    @Override
    public int draw(Canvas canvas, Paint paint, int flags, Context context) {

        Matrix mirror = new Matrix();

        if (this.mirrored){
            // Flips x, then shifts by the width so the image stays in 0..width instead of
            // -width..0.
            mirror.postScale(-1, 1);
            mirror.postTranslate(this.source.getWidth(), 0);
        }

        return this.source.draw(canvas, mirror, paint, flags, context);

    }

    @Override
    public int getHeight() {
        return this.source.getHeight();
    }

    @Override
    public int getWidth() {
        return this.source.getWidth();
    }

    /**
     * Asks for a rescale action only while the source needs a sharper decode.
     */
    @Override
    public List<PendingAction> getActions(){

        ArrayList<PendingAction> list = new ArrayList<>();

        if (this.source.needsRescale())
            list.add(new AttachDelegate(this.source));

        return list;

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }


    public void toggleMirror(){
        this.mirrored = !this.mirrored;
    }

    public boolean isMirrored(){
        return this.mirrored;
    }

    public void setMirrored(boolean mirrored){
        this.mirrored = mirrored;
    }

}
