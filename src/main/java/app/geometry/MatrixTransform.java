/*
 * Wraps an Android Matrix to read its scale factors and to map points and rectangles through it,
 * forward or inverted. Each call reads the wrapped matrix afresh, so later changes to it show in
 * results.
 */
package app.geometry;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class MatrixTransform {
	public final Matrix matrix;
	
	public MatrixTransform(Matrix matrix) {
		this.matrix = matrix;
	}
	
	public double getScaleX() {
		float[] values = new float[9];
		this.matrix.getValues(values);
		// The X scale is the length of the first column, so rotation leaves it unchanged: a 2x
		// scale rotated 90° gives 0 and 2 here, hence 2.
		return Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
	}
	
	public double getScaleY() {
		float[] values = new float[9];
		this.matrix.getValues(values);
		return Math.sqrt(values[Matrix.MSCALE_Y] * values[Matrix.MSCALE_Y] + values[Matrix.MSKEW_X] * values[Matrix.MSKEW_X]);
	}
	
	public PointF mapPointInverse(float px, float py) {
		Matrix inverse = new Matrix();
		// A singular matrix makes invert return false and leave the identity, so the point comes
		// back unchanged.
		this.matrix.invert(inverse);
		return new MatrixTransform(inverse).mapPoint(px, py);
	}
	
	public PointF mapPointInverse(PointF point) {
		return this.mapPointInverse(point.x, point.y);
	}
	
	public PointF mapPoint(float px, float py) {
		float[] dst = new float[2];
		float[] src = new float[] { px, py };
		this.matrix.mapPoints(dst, src);
		return new PointF(dst[0], dst[1]);
	}
	
	public PointF mapPoint(PointF point) {
		return this.mapPoint(point.x, point.y);
	}

	public RectF mapRect(float x0, float y0, float x1, float y1) {
		return this.mapRect(new RectF(x0, y0, x1, y1));
	}
	
	public RectF mapRect(RectF rect) {
		RectF dst = new RectF();
		this.matrix.mapRect(dst, rect);
		return dst;
	}
}
