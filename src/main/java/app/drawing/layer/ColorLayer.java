/*
 * Fills the whole canvas with one colour, keeping that colour's red, green and blue but using the
 * layer's alpha in place of the colour's own alpha.
 */
package app.drawing.layer;

import android.graphics.Canvas;
import android.graphics.Color;

import app.drawing.source.ViewState;
import app.editor.element.EditEngine;
import app.editor.element.RenderTarget;

public class ColorLayer extends Layer {

    public int color;


    public ColorLayer(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas, EditEngine editEngine, RenderTarget target, ViewState viewState) {
        // The layer alpha is scaled from 0–100 to 0–255 with integer division, so 50 becomes
        // 50*255/100 = 127.
        canvas.drawColor(Color.argb(
                this.alpha * 255 / 100,
                Color.red(this.color),
                Color.green(this.color),
                Color.blue(this.color)
        ));
    }
}
