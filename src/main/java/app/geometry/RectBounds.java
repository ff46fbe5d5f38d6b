/*
 * Rounds a float rectangle outward to the smallest integer Rect enclosing it.
 */
package app.geometry;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectBounds {
	public final RectF rect;
	
	public RectBounds(RectF rect) {
		this.rect = rect;
	}
	
	public Rect roundOut() {
		Rect dst = new Rect();
		this.rect.roundOut(dst);
		return dst;
	}
}
