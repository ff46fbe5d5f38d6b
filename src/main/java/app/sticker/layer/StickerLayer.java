package app.sticker.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import app.drawing.image.BitmapLayer;
import app.drawing.source.ViewState;
import app.editor.element.EditElement;
import app.editor.element.EditEngine;
import app.editor.element.EditTool;
import app.editor.element.PendingAction;
import app.editor.element.RenderTarget;
import app.geometry.MatrixTransform;
import app.geometry.RectBounds;
import app.media.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A movable, scalable overlay layer that draws an element through its own matrix, mapping element
 * space (origin at 0,0, owner's width by height) into editor space; the editor matrix then maps
 * that to the screen.
 */
public class StickerLayer extends EditTool {
	public enum ControlAction {NONE, DELETE_ICON, SCALE_ICON, CLONE_ICON, CUSTOM_ICON, LAYER}
	
	public EditElement owner;
	public ControlAction action = ControlAction.NONE;
	public Matrix matrix = new Matrix();
	public float rotation = 0;
	/**
	 * Bit mask of icons to show: 0x02 delete, 0x04 scale, 0x08 clone, 0x10 custom. The default
	 * 0x1E sets all four; bit 0x01 is not read here.
	 */
	public int controls = 0x1E;
	
	/**
	 * Creates a new sticker layer linked to the specified element.
	 * @param owner the layer's content
	 */
	public StickerLayer(EditElement owner) {
		this.owner = owner;
	}
	
	/**
	 * Checks whether the delete icon shall be displayed.
	 * @return true if the delete icon shall be displayed
	 */
	public boolean hasDeleteIcon() {
		return (this.controls & 0x02) != 0;
	}
	
	/**
	 * Checks whether the clone icon shall be displayed.
	 * @return true if the clone icon shall be displayed
	 */
	public boolean hasCloneIcon() {
		return (this.controls & 0x08) != 0;
	}
	
	/**
	 * Checks whether the scale icon shall be displayed.
	 * @return true if the scale icon shall be displayed
	 */
	public boolean hasScaleIcon() {
		return (this.controls & 0x04) != 0;
	}
	
	/**
	 * Checks whether the custom icon shall be displayed.
	 * @return true if the custom icon shall be displayed
	 */
	public boolean hasCustomIcon() {
		return (this.controls & 0x10) != 0;
	}
	
	/**
	 * Updates the layer's matrix to fit to the specified rect, assuming its content begins at (0,0).
	 * 
	 * @param x0 the left coordinate
	 * @param y0 the top coordinate
	 * @param x1 the right coordinate
	 * @param y1 the bottom coordinate
	 */
	public void fitToRect(int x0, int y0, float x1, float y1) {
		// CENTER keeps the aspect ratio, so a rect of another shape leaves the content centred
		// with empty bands, e.g. 100x50 content into 200x200 gives scale 2 and a 50 px top offset.
		this.matrix.setRectToRect(new RectF(0, 0, this.owner.getWidth(), this.owner.getHeight()), new RectF(x0, y0, x1, y1), Matrix.ScaleToFit.CENTER);
	}
	
	/**
	 * Appends the provided transformation to the current matrix.
	 * 
	 * @param matrix the transformation to be appended
	 */
	public void appendMatrix(Matrix matrix) {
		this.matrix.postConcat(matrix);
	}
	
	/**
	 * Scales the layer around the specified point.
	 * 
	 * @param px the point's X coordinate
	 * @param py the point's Y coordinate
	 * @param factor the factor to scale the layer
	 */
	public void scaleAbout(float px, float py, float factor) {
		this.matrix.postScale(factor, factor, px, py);
	}
	
	/**
	 * Adjusts the scale and rotation of the layer to match the specified finger position.
	 * 
	 * @param point the finger position
	 * @param editor the owner editor
	 * @param target the render target
	 */
	public final void scaleAndRotate(PointF point, EditEngine editor, RenderTarget target) {
		// Maps through this layer's matrix only, not the editor matrix, so the corner and centre
		// are in editor space; the caller passes the finger point already inverse-mapped from
		// screen space.
		Matrix layerMatrix = new Matrix();
		layerMatrix.postConcat(matrix);
		
		MatrixTransform layerTransform = new MatrixTransform(layerMatrix);
		PointF editPoint = layerTransform.mapPoint(this.owner.getWidth(), this.owner.getHeight());
		PointF editCenter = layerTransform.mapPoint(this.owner.getWidth() / 2.0f, this.owner.getHeight() / 2.0f);
		
		// Calculate scale factor and rotation angle
		float factor = (float) (this.distance(point, editCenter) / this.distance(editPoint, editCenter));
		// Difference of the two bearings from the centre, in degrees, so the corner follows the
		// finger around the centre.
		float angle = (float) (this.angleBetween(point, editCenter) - this.angleBetween(editPoint, editCenter));
		
		// Apply transformations 
		this.matrix.postScale(factor, factor, editCenter.x, editCenter.y);
		this.matrix.postRotate(angle, editCenter.x, editCenter.y);
	}

	/**
	 * Translates the layer following the provided offset.
	 * 
	 * @param dy the offset to translate the layer
	 */
	public void translateY(float dy) {
		this.matrix.postTranslate(0, dy);
	}
	
	@Override
	public void draw(Canvas canvas, EditEngine editor, RenderTarget target, ViewState viewState) {
		canvas.save();
		
		// Apply transformations
		canvas.concat(editor.getMatrix(target));
		// Editor matrix first, then the layer matrix, so the content is placed in editor space
		// before the view transform applies.
		canvas.concat(this.matrix);
		
		// Render content
		int drawFlags = target.hasFlag(8) ? 2 : 0;
		Paint paint = this.selectPaint(target);
		// alpha is a percentage, 0 to 100, turned into 0 to 255, e.g. 50 gives 127 by integer
		// division.
		paint.setAlpha(this.alpha * 255 / 100);
		this.owner.draw(canvas, paint, drawFlags, target.getContext());
		// The paint belongs to the render target and is shared, so full opacity is restored after
		// drawing.
		paint.setAlpha(255);
		
		canvas.restore();
	}

	@Override
	public void drawOverlay(Canvas canvas, EditEngine editor, RenderTarget target, ViewState viewState) {
		Matrix layerMatrix = new Matrix();
		// Layer matrix then editor matrix, so the corners come out in screen coordinates, matching
		// the touch points.
		layerMatrix.postConcat(this.matrix);
		layerMatrix.postConcat(editor.getMatrix(target));
		
		// Calculate overlay positions
		MatrixTransform layerTransform = new MatrixTransform(layerMatrix);
		PointF nw = layerTransform.mapPoint(0, 0);
		PointF ne = layerTransform.mapPoint(this.owner.getWidth(), 0);
		PointF se = layerTransform.mapPoint(this.owner.getWidth(), this.owner.getHeight());
		PointF sw = layerTransform.mapPoint(0, this.owner.getHeight());
		
		// Draw content limits
		if (target.isCompact()) {
			canvas.drawLine(nw.x, nw.y, ne.x, ne.y, target.getOverlayPaint());
			canvas.drawLine(ne.x, ne.y, se.x, se.y, target.getOverlayPaint());
			canvas.drawLine(se.x, se.y, sw.x, sw.y, target.getOverlayPaint());
			canvas.drawLine(sw.x, sw.y, nw.x, nw.y, target.getOverlayPaint());
		}
		
		// Draw control icons
		if (target.isBuffered()) {
			// Draw delete icon
			if (this.hasDeleteIcon()) {
				Bitmap bitmap = target.getDeleteIcon();
				// Icons are centred on the corners: delete at top-left, clone top-right, custom
				// bottom-left, scale bottom-right. The touch checks in hitTestHandles use the same
				// corners.
				canvas.drawBitmap(bitmap, nw.x - bitmap.getWidth() / 2.0f, nw.y - bitmap.getHeight() / 2.0f, target.getFilterPaint());		
			}
			
			// Draw clone icon
			if (this.hasCloneIcon()) {
				Bitmap bitmap = target.getCloneIcon();
				canvas.drawBitmap(bitmap, ne.x - bitmap.getWidth() / 2.0f, ne.y - bitmap.getHeight() / 2.0f, target.getFilterPaint());
			}
			
			// Draw custom icon
			if (this.hasCustomIcon()) {
				Bitmap bitmap = this.getCustomIcon(target);
				canvas.drawBitmap(bitmap, sw.x - bitmap.getWidth() / 2.0f, sw.y - bitmap.getHeight() / 2.0f, target.getFilterPaint());
			}
				
			// Draw scale icon
			if (this.hasScaleIcon()) {
				Bitmap bitmap = target.getScaleIcon();
				canvas.drawBitmap(bitmap, se.x - bitmap.getWidth() / 2.0f, se.y - bitmap.getHeight() / 2.0f, target.getFilterPaint());
			}
		}
	}
	
	@Override
	public List<PendingAction> getActions() {
		// Returns a fresh list, so callers may change it without touching the owner's list.
		return new ArrayList<PendingAction>(this.owner.getActions());
	}
	
	@Override
	public void onSizeChanged(float oldWidth, float oldHeight, float newWidth, float newHeight) {
		// Works out where the content, fitted with CENTER, would sit in the old and the new size,
		// then maps the old placement onto the new one, so the layer keeps its place relative to a
		// resized canvas.
		Matrix oldMatrix = new Matrix();
		oldMatrix.setRectToRect(new RectF(0, 0, this.owner.getWidth(), this.owner.getHeight()), new RectF(0, 0, oldWidth, oldHeight), Matrix.ScaleToFit.CENTER);
		
		Matrix newMatrix = new Matrix();
		newMatrix.setRectToRect(new RectF(0, 0, this.owner.getWidth(), this.owner.getHeight()), new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);
		
		Matrix matrix = new Matrix();
		RectF oldRect = new MatrixTransform(oldMatrix).mapRect(0, 0, this.owner.getWidth(), this.owner.getHeight());
		RectF newRect = new MatrixTransform(newMatrix).mapRect(0, 0, this.owner.getWidth(), this.owner.getHeight());
		matrix.setRectToRect(oldRect, newRect, Matrix.ScaleToFit.CENTER);
		
		this.matrix.postConcat(matrix);
	}
	
	@Override
	public boolean hitTest(float px, float py, EditEngine editor, RenderTarget target) {
		// With flag 16 set the layer ignores touches and keeps its previous action.
		if (target.hasFlag(16))
			return false;
		
		Path contourPath = new Path();
		contourPath.addRect(0, 0, this.owner.getWidth(), this.owner.getHeight(), Path.Direction.CW);
		
		// Apply transformations
		Matrix layerMatrix = new Matrix();
		layerMatrix.postConcat(this.matrix);
		layerMatrix.postConcat(editor.getMatrix(target));
		Path mainPath = new Path();
		contourPath.transform(layerMatrix, mainPath);
		
		// Verify the area inside the layer
		RectF box = new RectF();
		// Bounds of the transformed, possibly rotated outline; they clip the region, so a rotated
		// layer is hit only inside its outline, not its bounding box.
		mainPath.computeBounds(box, true);
		Region mainArea = new Region();
		mainArea.setPath(mainPath, new Region(new RectBounds(box).roundOut()));
		// Touch coordinates are truncated to whole pixels, as Region works in integers.
		if (mainArea.contains((int) px, (int) py)) {
			this.action = ControlAction.LAYER;
			return true;
		}
		
		this.action = ControlAction.NONE;
		return false;
	}
	
	@Override
	public boolean hitTestHandles(float px, float py, EditEngine editor, RenderTarget target) {
		Matrix layerMatrix = new Matrix();
		layerMatrix.postConcat(this.matrix);
		layerMatrix.postConcat(editor.getMatrix(target));
		
		// Calculate overlay positions
		MatrixTransform layerTransform = new MatrixTransform(layerMatrix);
		PointF nw = layerTransform.mapPoint(0, 0);
		PointF ne = layerTransform.mapPoint(this.owner.getWidth(), 0);
		PointF se = layerTransform.mapPoint(this.owner.getWidth(), this.owner.getHeight());
		PointF sw = layerTransform.mapPoint(0, this.owner.getHeight());
		
		// Check the control icons
		if (target.isBuffered()) {
			// Check if the delete icon was pressed
			if (this.hasDeleteIcon()) {
				Bitmap bitmap = target.getDeleteIcon();
				// The hit area is twice the icon's size in each direction around the corner, a
				// larger target than the drawn icon. The checks run in a fixed order, so where
				// areas overlap, delete wins, then clone, custom and scale.
				RectF area = new RectF(nw.x - bitmap.getWidth(), nw.y - bitmap.getHeight(), nw.x + bitmap.getWidth(), nw.y + bitmap.getHeight());
				if (area.contains(px, py)) {
					this.action = ControlAction.DELETE_ICON;
					return true;
				}
			}
			
			// Check if the clone icon was pressed
			if (this.hasCloneIcon()) {
				Bitmap bitmap = target.getCloneIcon();
				RectF area = new RectF(ne.x - bitmap.getWidth(), ne.y - bitmap.getHeight(), ne.x + bitmap.getWidth(), ne.y + bitmap.getHeight());
				if (area.contains(px, py)) {
					this.action = ControlAction.CLONE_ICON;
					return true;
				}
			}
			
			// Check if the custom icon was pressed
			if (this.hasCustomIcon()) {
				Bitmap bitmap = this.getCustomIcon(target);
				RectF area = new RectF(sw.x - bitmap.getWidth(), sw.y - bitmap.getHeight(), sw.x + bitmap.getWidth(), sw.y + bitmap.getHeight());
				if (area.contains(px, py)) {
					this.action = ControlAction.CUSTOM_ICON;
					return true;
				}
			}
			
			// Check if the scale icon was pressed
			if (this.hasScaleIcon()) {
				Bitmap bitmap = target.getScaleIcon();
				RectF area = new RectF(se.x - bitmap.getWidth(), se.y - bitmap.getHeight(), se.x + bitmap.getWidth(), se.y + bitmap.getHeight());
				if (area.contains(px, py)) {
					this.action = ControlAction.SCALE_ICON;
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy, EditEngine editor, RenderTarget target) {
		if (!this.selected)
			return false;
		
		Matrix screen = editor.getMatrix(target);
		
		float fx, fy;
		switch (this.action) {
		case LAYER:
			// Screen deltas are divided by the editor scale so the layer follows the finger at any
			// zoom, e.g. a 20 px drag at 2x zoom moves it 10 units.
			fx = (float) (dx / new MatrixTransform(screen).getScaleX());
			fy = (float) (dy / new MatrixTransform(screen).getScaleY());
			this.matrix.postTranslate(fx, fy);
			break;
		case SCALE_ICON:
			// The finger position is brought back into editor space, which scaleAndRotate expects.
			PointF point = new MatrixTransform(screen).mapPointInverse(e2.getX(), e2.getY());
			this.scaleAndRotate(point, editor, target);
			break;
		default:
			break;
		}
		
		return true;
	}
	
	@Override
	public void onRotate(float px, float py, float angle, EditEngine editor, RenderTarget target) {
		super.onRotate(px, py, angle, editor, target);
		
		Matrix screen = editor.getMatrix(target);
		
		switch (this.action) {
		case LAYER:
			PointF point = new MatrixTransform(screen).mapPointInverse(px, py);
			// angle is the absolute rotation of the gesture. Only the change since the last call
			// is applied; changes of 0.01 or less are ignored and rotation is left as it was.
			float deltaAngle = angle - this.rotation;
			if (Math.abs(deltaAngle) > 0.01) {
				// Negated so the layer turns with the gesture, pivoting on the gesture point in
				// editor space.
				this.matrix.postRotate(-deltaAngle, point.x, point.y);
				this.rotation = angle;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRotateStart(EditEngine editor, RenderTarget target) {
		super.onRotateStart(editor, target);
		
		// Resets the rotation baseline so the next gesture starts from zero.
		this.rotation = 0;
	}

	@Override
	public void onRotateEnd(EditEngine editor, RenderTarget target) {
		super.onRotateEnd(editor, target);
	}

	@Override
	public void onScale(float px, float py, float factor, EditEngine editor, RenderTarget target) {
		super.onScale(px, py, factor, editor, target);
		
		Matrix screen = editor.getMatrix(target);
		
		switch (this.action) {
		case LAYER:
			PointF point = new MatrixTransform(screen).mapPointInverse(px, py);
			// factor is applied about the gesture point mapped into editor space.
			this.matrix.postScale(factor, factor, point.x, point.y);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTap(EditEngine editor, RenderTarget target) {
		super.onTap(editor, target);
		
		switch (this.action) {
		case LAYER:
			// Tapping the layer toggles selection: a selected layer deselects, otherwise it
			// becomes selected.
			editor.selectTool(this.selected ? null : this);
			break;
		case DELETE_ICON:
			editor.removeTool(this);
			break;
		case CLONE_ICON:
			// Calculate offset based on real image size
			Matrix edit = new Matrix();
			edit.postConcat(this.matrix);
			edit.postConcat(editor.getMatrix(target));
			float factor = (float) new MatrixTransform(edit).getScaleX();
			// Offset is 20 dp on screen, turned into element units by the combined scale, e.g. a
			// scale of 2 with 20 dp as 40 px gives 20.
			int padding = (int) (SystemUtils.dpToPx(20.0f) / factor);
			
			// Clones the current element into a new layer
			StickerLayer clone = new StickerLayer(this.owner.copy());
			// The clone first gets the padding offset in element space, then this layer's matrix,
			// so it appears shifted from the original by the same visible amount at any scale.
			clone.fitToRect(padding, padding, this.owner.getWidth() + padding, this.owner.getHeight() + padding);
			clone.appendMatrix(this.matrix);
			editor.addTool(clone);
			editor.selectTool(clone);
			break;
		case CUSTOM_ICON:
			this.invokeCustomAction(editor);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Calculates the distance between two points.
	 * 
	 * @param x0 the first point's X coordinate
	 * @param y0 the first point's Y coordinate
	 * @param x1 the second point's X coordinate
	 * @param y1 the second point's Y coordinate
	 * @return the distance between both points
	 */
	public final double distance(float x0, float y0, float x1, float y1) {
		double dx = x0 - x1;
		double dy = y0 - y1;
		return Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Calculates the distance between two points.
	 * 
	 * @param p0 the first point
	 * @param p1 the second point
	 * @return the distance between both points
	 */
	public final double distance(PointF p0, PointF p1) {
		return this.distance(p0.x, p0.y, p1.x, p1.y);
	}
	
	/**
	 * Calculates the angle, in degrees, of the line from the second point to the first.
	 * 
	 * @param x0 the first point's X coordinate
	 * @param y0 the first point's Y coordinate
	 * @param x1 the second point's X coordinate
	 * @param y1 the second point's Y coordinate
	 * @return the angle between both points
	 */
	public final double angleBetween(float x0, float y0, float x1, float y1) {
		return Math.toDegrees(Math.atan2(y0 - y1, x0 - x1));
	}
	
	/**
	 * Calculates the angle, in degrees, of the line from the second point to the first.
	 * 
	 * @param p0 the first point
	 * @param p1 the second point
	 * @return the angle between both points
	 */
	public final double angleBetween(PointF p0, PointF p1) {
		return this.angleBetween(p0.x, p0.y, p1.x, p1.y);
	}
	
	/**
	 * Performs the custom icon's action: toggles a bitmap layer's mirroring, otherwise notifies the editor.
	 * 
	 * @param editor the sticker's owner editor
	 */
	public final void invokeCustomAction(EditEngine editor) {
		if (this.owner instanceof BitmapLayer) {
			BitmapLayer layer = (BitmapLayer) this.owner;
			layer.toggleMirror();
		} else
			editor.notifyImageEdited(this);
	}
	
	/**
	 * Selects the custom icon bitmap part of the render target.
	 *
	 * @param target the render target to retrieve the custom icon
	 * @return the bitmap representing the custom icon
	 */
	public final Bitmap getCustomIcon(RenderTarget target) {
		if (this.owner instanceof BitmapLayer)
			return target.getMirrorIcon();
		else
			return target.getEditIcon();
	}
	
	/**
	 * Selects the most appropriate paint instance for the current render target based on the layer's content.
	 * 
	 * @param target the current render target
	 * @return the selected paint instance
	 */
	public final Paint selectPaint(RenderTarget target) {
		if (this.owner instanceof BitmapLayer)
			return target.getFilterPaint();
		else
			return target.getBasePaint();
	}
}
