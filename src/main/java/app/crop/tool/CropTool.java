/*
 * Keeps a crop rectangle in view coordinates and lets drags resize it by its corners or sides.
 * hitTest picks a Handle from the touch point and stores it in activeHandle. onMove then applies
 * the drag deltas to the edges that handle owns and clamps them against the ToolContext size, the
 * CropLimits margin and the minimum size. With aspectLocked, one edge is derived from the other so
 * the rect keeps aspectX:aspectY. draw paints a thirds grid plus white L-shaped corner handles and
 * bar-shaped side handles around the rect.
 */
package app.crop.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.media.SystemUtils;

public class CropTool extends EditTool {
    /**
     * The part of the crop rect a drag acts on; with NONE, onMove changes nothing.
     */
    public static enum Handle {
        NONE,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP_LINE,
        LEFT_LINE,
        RIGHT_LINE,
        BOTTOM_LINE
    }

    public static final int HANDLE_THICKNESS = SystemUtils.dpToPx(4f);
    public static final int HANDLE_LENGTH    = SystemUtils.dpToPx(24f);
    public static final int HANDLE_OFFSET    = SystemUtils.dpToPx(1f);
    /**
     * Half the side of the touch square around each corner, and half the thickness of each side's
     * touch band.
     */
    public static final int HIT_RADIUS       = SystemUtils.dpToPx(30f);

    public final Paint linePaint;
    public final Paint fillPaint;

    public float left;
    public float top;
    public float right;
    public float bottom;

    /**
     * When true, onMove derives one edge from another so width to height stays aspectX to aspectY.
     */
    public boolean aspectLocked = false;
    public int aspectX = 1;
    public int aspectY = 1;

    /**
     * Written by hitTest and read by each later onMove until the next hitTest.
     */
    public Handle activeHandle = Handle.NONE;

    public CropTool() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.argb(100,255, 255, 255));
        linePaint.setStrokeWidth(2f);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    @Override
    public boolean hitTest(float x, float y, ToolContext context) {
        int r = HIT_RADIUS;
        // Corners are tested before sides, so where a corner square overlaps a side band the
        // corner wins. Example: with r of 30, a touch 10 px from the top-left corner picks
        // TOP_LEFT, not TOP_LINE.
        if (new RectF(left-r, top-r, left+r, top+r).contains(x, y)) {
            activeHandle = Handle.TOP_LEFT;
            return true;
        }
        else if (new RectF(right-r, top-r, right+r, top+r).contains(x, y)) {
            activeHandle = Handle.TOP_RIGHT;
            return true;
        }
        else if (new RectF(left-r, bottom-r, left +r, bottom +r).contains(x, y)) {
            activeHandle = Handle.BOTTOM_LEFT;
            return true;
        }
        else if (new RectF(right-r, bottom-r, right+r, bottom+r).contains(x, y)) {
            activeHandle = Handle.BOTTOM_RIGHT;
            return true;
        }
        else if (new RectF(left, top-r, right, top+r).contains(x, y)) {
            activeHandle = Handle.TOP_LINE;
            return true;
        }
        else if (new RectF(left-r, top, left +r, bottom).contains(x, y)) {
            activeHandle = Handle.LEFT_LINE;
            return true;
        }
        else if (new RectF(left, bottom-r, right, bottom+r).contains(x, y)) {
            activeHandle = Handle.BOTTOM_LINE;
            return true;
        }
        else if (new RectF(right-r, top, right +r, bottom).contains(x, y)) {
            activeHandle = Handle.RIGHT_LINE;
            return true;
        }

        activeHandle = Handle.NONE;
        return false;
    }

    @Override
    public void onMove(MotionEvent e1, MotionEvent e2, float dx, float dy, ToolContext context) {
        switch (activeHandle) {
            case TOP_LEFT:
                // With the aspect locked, the vertical part of the drag is ignored: top is placed
                // from the new width so bottom stays fixed.
                left += dx;
                clampLeft();
                if (aspectLocked)
                    top = bottom - heightForWidth();
                else {
                    top += dy;
                    clampTop();
                }
                break;
            case TOP_RIGHT:
                right += dx;
                clampRight(context);
                if (aspectLocked)
                    top = bottom - heightForWidth();
                else {
                    top += dy;
                    clampTop();
                }
                break;
            case BOTTOM_LEFT:
                left += dx;
                clampLeft();
                if (aspectLocked)
                    bottom = top + heightForWidth();
                else {
                    bottom += dy;
                    clampBottom(context);
                }
                break;
            case BOTTOM_RIGHT:
                right += dx;
                clampRight(context);
                if (aspectLocked)
                    bottom = top + heightForWidth();
                else {
                    bottom += dy;
                    clampBottom(context);
                }
                break;

            // For a side handle under aspect lock, the touch x picks which of left or right moves,
            // and the edge nearer the finger moves. Example: left 100, right 300 and touch x 150
            // give leftDx 50 < rightDx 150, so left becomes right minus widthForHeight().
            case TOP_LINE:
                top += dy;
                clampTop();
                if (aspectLocked) {
                    float leftDx = e2.getX() - left;
                    float rightDx = right - e2.getX();
                    if (leftDx < rightDx)
                        left = right - widthForHeight();
                    else
                        right = left + widthForHeight();
                }
                break;
            case LEFT_LINE:
                left += dx;
                clampLeft();
                if (aspectLocked) {
                    // The same rule applies vertically: the edge nearer the touch y is moved to
                    // restore the ratio.
                    float topDy = e2.getY() - top;
                    float bottomDy = bottom - e2.getY();
                    if (topDy < bottomDy)
                        top = bottom - heightForWidth();
                    else
                        bottom = top + heightForWidth();
                }
                break;
            case BOTTOM_LINE:
                bottom += dy;
                clampBottom(context);
                if (aspectLocked) {
                    float leftDx = e2.getX() - left;
                    float rightDx = right - e2.getX();
                    if (leftDx < rightDx)
                        left = right - widthForHeight();
                    else
                        right = left + widthForHeight();
                }
                break;
            case RIGHT_LINE:
                right += dx;
                clampRight(context);
                if (aspectLocked) {
                    float topDy = e2.getY() - top;
                    float bottomDy = bottom - e2.getY();
                    if (topDy < bottomDy)
                        top = bottom - heightForWidth();
                    else
                        bottom = top + heightForWidth();
                }
                break;
        }
    }

    public void draw(Canvas canvas, ToolContext context) {
        // Grid
        for (int i = 0; i < 4; i++) {
            // i runs 0 to 3, so the lines fall at 0, 1/3, 2/3 and the full size. For a height of
            // 300 they sit at top, top+100, top+200 and bottom.
            canvas.drawLine(left, top + getHeight()*i/3f, right, top + getHeight()*i/3f, linePaint);
            canvas.drawLine(left + getWidth()*i/3f, top, left + getWidth()*i/3f, bottom, linePaint);
        }

        // Corners
        PointF topLeft = new PointF(left - HANDLE_THICKNESS - HANDLE_OFFSET, top - HANDLE_THICKNESS - HANDLE_OFFSET);
        // Each corner is two HANDLE_LENGTH by HANDLE_THICKNESS bars forming an L. It is pushed
        // outward by the thickness plus HANDLE_OFFSET so it sits just outside the rect's edge.
        canvas.drawRect(topLeft.x, topLeft.y, topLeft.x + HANDLE_LENGTH, topLeft.y + HANDLE_THICKNESS, fillPaint);
        canvas.drawRect(topLeft.x, topLeft.y, topLeft.x + HANDLE_THICKNESS, topLeft.y + HANDLE_LENGTH, fillPaint);

        PointF topRight = new PointF(right + HANDLE_THICKNESS + HANDLE_OFFSET, top - HANDLE_THICKNESS - HANDLE_OFFSET);
        canvas.drawRect(topRight.x - HANDLE_LENGTH, topRight.y, topRight.x, topRight.y + HANDLE_THICKNESS, fillPaint);
        canvas.drawRect(topRight.x - HANDLE_THICKNESS, topRight.y, topRight.x, topRight.y + HANDLE_LENGTH, fillPaint);

        PointF bottomRight = new PointF(right + HANDLE_THICKNESS + HANDLE_OFFSET, bottom + HANDLE_THICKNESS + HANDLE_OFFSET);
        canvas.drawRect(bottomRight.x - HANDLE_LENGTH, bottomRight.y - HANDLE_THICKNESS, bottomRight.x, bottomRight.y, fillPaint);
        canvas.drawRect(bottomRight.x - HANDLE_THICKNESS, bottomRight.y - HANDLE_LENGTH, bottomRight.x, bottomRight.y, fillPaint);

        PointF bottomLeft = new PointF(left - HANDLE_THICKNESS - HANDLE_OFFSET, bottom + HANDLE_THICKNESS + HANDLE_OFFSET);
        canvas.drawRect(bottomLeft.x, bottomLeft.y - HANDLE_LENGTH, bottomLeft.x + HANDLE_THICKNESS, bottomLeft.y, fillPaint);
        canvas.drawRect(bottomLeft.x, bottomLeft.y - HANDLE_THICKNESS, bottomLeft.x + HANDLE_LENGTH, bottomLeft.y, fillPaint);

        // Sides
        PointF topCenter = new PointF(left + getWidth()/2, top - HANDLE_OFFSET);
        // Each side bar is HANDLE_LENGTH long, centered on the edge midpoint and placed
        // HANDLE_OFFSET outside the edge.
        canvas.drawRect(topCenter.x - HANDLE_LENGTH/2f, topCenter.y - HANDLE_THICKNESS, topCenter.x + HANDLE_LENGTH/2f, topCenter.y, fillPaint);

        PointF bottomCenter = new PointF(left + getWidth()/2, bottom + HANDLE_OFFSET);
        canvas.drawRect(bottomCenter.x - HANDLE_LENGTH/2f, bottomCenter.y, bottomCenter.x + HANDLE_LENGTH/2f, bottomCenter.y + HANDLE_THICKNESS, fillPaint);

        PointF leftCenter = new PointF(left - HANDLE_OFFSET, top + getHeight()/2);
        canvas.drawRect(leftCenter.x - HANDLE_THICKNESS, leftCenter.y - HANDLE_LENGTH/2f, leftCenter.x, leftCenter.y + HANDLE_LENGTH/2f, fillPaint);

        PointF rightCenter = new PointF(right + HANDLE_OFFSET, top + getHeight()/2);
        canvas.drawRect(rightCenter.x, rightCenter.y - HANDLE_LENGTH/2f, rightCenter.x + HANDLE_THICKNESS, rightCenter.y + HANDLE_LENGTH/2f, fillPaint);
    }

    /**
     * Bottom limit is taken from context.getHeight(). Margin is checked first, so on that branch
     * the minimum height is not enforced.
     */
    public final void clampBottom(ToolContext context) {
        // Example: with EDGE_MARGIN 40 px and view height 1000, bottom is capped at 960.
        if (bottom > context.getHeight()-CropLimits.EDGE_MARGIN)
            bottom = context.getHeight() - CropLimits.EDGE_MARGIN;
        else if (bottom - top < CropLimits.MIN_HEIGHT)
            bottom = top + CropLimits.MIN_HEIGHT;
    }

    /**
     * Left may not go below EDGE_MARGIN. Otherwise, if the width fell under MIN_WIDTH, left moves
     * back so that right - left equals MIN_WIDTH, keeping right fixed. Only one of the two rules
     * applies per call.
     */
    public final void clampLeft() {
        if (left < CropLimits.EDGE_MARGIN)
            left = CropLimits.EDGE_MARGIN;
        else if (right - left < CropLimits.MIN_WIDTH)
            left = right - CropLimits.MIN_WIDTH;
    }

    /**
     * Right limit is taken from context.getWidth().
     */
    public final void clampRight(ToolContext context) {
        // Otherwise a width under MIN_WIDTH is restored by moving right, keeping left fixed.
        if (right > context.getWidth()-CropLimits.EDGE_MARGIN)
            right = context.getWidth() - CropLimits.EDGE_MARGIN;
        else if (right - left < CropLimits.MIN_WIDTH)
            right = left + CropLimits.MIN_WIDTH;
    }

    /**
     * Works like clampLeft for the top edge: the margin is checked first, otherwise top moves up
     * so the height is at least MIN_HEIGHT.
     */
    public final void clampTop() {
        if (top < CropLimits.EDGE_MARGIN)
            top = CropLimits.EDGE_MARGIN;
        else if (bottom - top < CropLimits.MIN_HEIGHT)
            top = bottom - CropLimits.MIN_HEIGHT;
    }

    public float getHeight() {
        return bottom - top;
    }

    public RectF getRect() {
        return new RectF(left, top, right, bottom);
    }

    /**
     * Height matching the current width at aspectX:aspectY, using float division. Example: 4:3
     * with width 400 gives 300.
     */
    public final float heightForWidth() {
        return aspectY * (((right-left)/aspectX));
    }

    /**
     * Width matching the current height; 4:3 with height 300 gives 400.
     */
    public final float widthForHeight() {
        return aspectX * (((bottom-top)/aspectY));
    }

    public float getWidth() {
        return right - left;
    }

    /**
     * Passing -1 for x or y keeps that part of the ratio, and locked is set on every call.
     */
    public void setAspectRatio(int x, int y, boolean locked) {
        if (x != -1)
            aspectX = x;
        if (y != -1)
            aspectY = y;
        aspectLocked = locked;
    }

    /**
     * Edges are copied as given, with no margin or minimum-size clamping.
     */
    public void setRect(RectF rect) {
        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
    }
}
