/*
 * Draws an EditEngine's tools onto a RenderTarget and turns touch gestures into tool actions.
 * Touches go from onTouch to a GestureController, whose listener hit-tests on each down to pick
 * one tool. Later taps, scrolls, scales and rotations go to that tool, and the canvas pans
 * vertically when no tool takes a scroll. Construction reads theme attributes for the render mode,
 * icons and overlay paint. Until setEditInfo supplies an engine, gestures have no effect and
 * nothing is drawn. After a pointer lifts, a debounced asynchronous engine run redraws the view,
 * and invalidate may be called from any thread.
 */
package com.draveto.module.editview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import lib.common.module.editview.DefaultBitmaps;
import app.editor.element.EditEngine;
import app.editor.element.EditTool;
import app.editor.element.RenderTarget;
import lib.common.module.editview.Styleable;
import app.touch.GestureController;
import app.touch.RotationDetector;
import app.drawing.source.ViewState;

public class EditView extends View implements View.OnTouchListener {

    /**
     * Shared with the engine and tools on every call. Its size follows onSizeChanged, its vertical
     * offset is moved by panning, and its mode, icons and overlay paint come from initialize.
     */
    public RenderTarget targetContext;

    /**
     * Null until setEditInfo; every gesture handler that reads it checks isReady first, and onDraw
     * returns early without it.
     */
    public EditEngine editInfo;

    public GestureController gestureController;
    /**
     * This class only hands it to drawTools on each draw.
     */
    public final ViewState viewState = new ViewState();

    //region InnerClass
    public final Runnable refreshRunnable = new Runnable() {
        // Run by the delayed post in scheduleRefresh. The engine executes asynchronously, and when
        // it calls back the view is redrawn whether or not it reports success. Nothing runs while
        // no engine is set.
        private void refresh(boolean success) {
            invalidate();
        }

        @Override
        public void run() {
            if (editInfo != null) {
                editInfo.executeAsync(getContext(), this::refresh);
            }
        }
    };

    public GestureController.GestureListener gestureListener =
            new GestureController.GestureListener() {

                // Tool hit by the most recent down event, kept for the rest of that gesture. Null
                // means the touch missed every tool, so a tap clears the selection and a scroll
                // pans the canvas.
                public EditTool touchedTool = null;

                @Override
                public void onDown(MotionEvent motionEvent) {
                    if (!isReady(EditView.this))
                        return;
                    // Each new down repeats the hit test, so a gesture that starts on empty space
                    // replaces the previous tool with null.
                    touchedTool = editInfoOf(EditView.this)
                            .findTouchedTool(motionEvent, targetContextOf(EditView.this));
                    invalidate();
                }

                @Override
                public void onPointerUp(MotionEvent motionEvent) {
                    if (!isReady(EditView.this))
                        return;
                    // The tool hears that the touch ended before the engine refresh is scheduled;
                    // the refresh itself starts 200 ms later.
                    if (touchedTool != null) touchedTool.onTouchEnd(editInfoOf(EditView.this),
                                                                 targetContextOf(EditView.this));

                    scheduleRefresh();
                    invalidate();
                }


                @Override
                public boolean onSingleTap(MotionEvent e) {
                    if (!isReady(EditView.this))
                        return true;
                    if (touchedTool != null) {
                        touchedTool.onTap(editInfoOf(EditView.this),
                                targetContextOf(EditView.this));
                    } else {
                        // A tap that hit no tool deselects whatever is selected.
                        editInfoOf(EditView.this).clearSelection();
                    }
                    invalidate();
                    return true;
                }


                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    if (!isReady(EditView.this))
                        return true;
                    if (touchedTool != null)
                        touchedTool.onDoubleTap(editInfoOf(EditView.this),
                                targetContextOf(EditView.this));
                    invalidate();
                    return true;
                }

                @Override
                public boolean onPanScroll(MotionEvent downEvent, MotionEvent event,
                                           float distanceX, float distanceY, int pointerCount) {
                    if (!isReady(EditView.this))
                        return false;
                    // If no tool was hit, or the tool did not consume the scroll, the whole canvas
                    // pans vertically instead. The tool receives negated deltas, while the pan
                    // subtracts distanceY directly.
                    if (touchedTool == null || !touchedTool
                            .onScroll(downEvent, event, -distanceX, -distanceY, editInfoOf(EditView.this),
                                    targetContextOf(EditView.this))) {
                        // Panning example: offset -100 and distanceY 50 give -150, which stands
                        // when maxTop is -500. A distanceY of -200 would give 100, which is
                        // clamped to 0. So the content's top never moves below the view's top, and
                        // its bottom never rises above the view's bottom.
                        float top = targetContextOf(EditView.this).getOffsetY() - distanceY;
                        float maxTop = maxDragTopOf(EditView.this);
                        if (top < maxTop) {
                            top = maxTop;
                        }
                        if (top > 0) top = 0;

                        targetContextOf(EditView.this).setOffsetY(top);
                    }
                    invalidate();
                    // Returns false whether the scroll went to a tool or to the pan.
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent downEvent, MotionEvent event, float velocityX,
                                       float velocityY) {
                    // Flings are reported as handled but do nothing, so scrolling has no momentum.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    if (!isReady(EditView.this))
                        return;
                    if (touchedTool != null) touchedTool.onLongPress(editInfoOf(EditView.this),
                                                                  targetContextOf(EditView.this));
                    invalidate();
                }

                @Override
                public void onRotationUpdate(RotationDetector rotationDetector) {
                    if (!isReady(EditView.this))
                        return;
                    // Rotation and scale reach only the touched tool; with no tool they change
                    // nothing, since the canvas itself only pans.
                    if (touchedTool != null) touchedTool.onRotate(rotationDetector.getCenterX(),
                                                                 rotationDetector.getCenterY(),
                                                                 rotationDetector.getAngle(),
                                                                 editInfoOf(EditView.this),
                                                                 targetContextOf(EditView.this));
                    invalidate();
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (!isReady(EditView.this))
                        return true;
                    if (touchedTool != null) touchedTool.onScale(detector.getFocusX(),
                                                                  detector.getFocusY(),
                                                                  detector.getScaleFactor(),
                                                                  editInfoOf(EditView.this),
                                                                  targetContextOf(EditView.this));
                    invalidate();
                    return true;
                }

                @Override
                public void onRotationStart(RotationDetector rotationDetector) {
                    if (!isReady(EditView.this))
                        return;
                    if (touchedTool != null)
                        touchedTool.onRotateStart(editInfoOf(EditView.this),
                                                                targetContextOf(EditView.this));
                    invalidate();
                }

                @Override
                public void onRotationEnd(RotationDetector rotationDetector) {
                    if (!isReady(EditView.this))
                        return;
                    if (touchedTool != null) touchedTool.onRotateEnd(editInfoOf(EditView.this),
                                                                     targetContextOf(
                                                                             EditView.this));
                    invalidate();
                }

            };
    //endregion

    //region Static Interface
    public static boolean isReady(EditView v) {
        // These static accessors let the anonymous listener read the view's fields through
        // EditView.this; isReady is the engine null check that the handlers start with.
        return v.hasEditInfo();
    }

    public static EditEngine editInfoOf(EditView v) {
        return v.editInfo;
    }

    public static RenderTarget targetContextOf(EditView v) {
        return v.targetContext;
    }

    public static float maxDragTopOf(EditView v) {
        return v.getMaxDragTopPosition();
    }

    /**
     * Within this class only onPanScroll reaches this, after isReady; it reads editInfo with no
     * null check of its own.
     */
    private float getMaxDragTopPosition() {
        // The content height in view pixels: with scale 2, width 1000 and unitScale 1 it is 2000;
        // with a height of 1500, the maximum drag is -500. Content shorter than the view yields 0,
        // so there is no drag.
        float contentHeight = editInfo.getScale() * getWidth() / editInfo.getUnitScale();
        float maxPosition = getHeight() - contentHeight;
        return maxPosition > 0 ? 0 : maxPosition;
    }

    //endregion

    public EditView(final Context context, @Nullable final AttributeSet attrs) {
        // Every constructor chains into the four-argument one, so initialize runs once during
        // construction.
        this(context, attrs, 0);
    }

    public EditView(final Context context, @Nullable final AttributeSet attrs,
                    final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EditView(
            final Context context,
            @Nullable final AttributeSet attrs,
            final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs, defStyleAttr);
    }

    public final void initialize(final AttributeSet attrs, final int defStyleAttr) {
        // targetContext must exist before the attribute reads below, which configure it.
        targetContext = new RenderTarget(getContext());
        // add gesture detector
        gestureController = new GestureController(getContext(), gestureListener);
        gestureController.initLongPressDetector();
        gestureController.initRotationDetector();
        // The view is its own touch listener, so events arrive in onTouch and go from there to
        // gestureController.
        setOnTouchListener(this);

        // 读取绘制模式
        TypedArray typedArray = getContext()
                .getTheme().obtainStyledAttributes(attrs, Styleable.editView, defStyleAttr, 0);
        int drawMode = 0;
        // Without the mode attribute, drawMode stays 0.
        if (typedArray.hasValue(Styleable.mode)) {
            drawMode = typedArray.getInt(Styleable.mode, 0);
        }
        // 1 selects compact rendering and 2 selects export rendering. default sits with case 0, so
        // any other value falls back to the default mode.
        switch (drawMode) {
            case 1:
                targetContext.setCompactMode();
                break;
            case 2:
                targetContext.setExportMode();
                break;
            default:
            case 0:
                targetContext.setDefaultMode();
                break;
        }

        // 读取图片素材
        int deleteIconId = DefaultBitmaps.delete;
        if (typedArray.hasValue(Styleable.fillBitmap)) {
            deleteIconId = typedArray.getResourceId(Styleable.fillBitmap, deleteIconId);
        }
        targetContext.setDeleteIcon(BitmapFactory.decodeResource(getResources(), deleteIconId));

        int cloneIconId = DefaultBitmaps.clone;
        if (typedArray.hasValue(Styleable.imageBitmap)) {
            cloneIconId = typedArray.getResourceId(Styleable.imageBitmap, cloneIconId);
        }
        targetContext.setCloneIcon(BitmapFactory.decodeResource(getResources(), cloneIconId));

        int scaleIconId = DefaultBitmaps.scale;
        if (typedArray.hasValue(Styleable.maskBitmap)) {
            scaleIconId = typedArray.getResourceId(Styleable.maskBitmap, scaleIconId);
        }
        targetContext.setScaleIcon(BitmapFactory.decodeResource(getResources(), scaleIconId));

        int mirrorIconId = DefaultBitmaps.mirror;
        if (typedArray.hasValue(Styleable.strokeBitmap)) {
            mirrorIconId = typedArray.getResourceId(Styleable.strokeBitmap, mirrorIconId);
        }
        targetContext.setMirrorIcon(BitmapFactory.decodeResource(getResources(), mirrorIconId));

        int editIconId = DefaultBitmaps.edit;
        if (typedArray.hasValue(Styleable.textBitmap)) {
            editIconId = typedArray.getResourceId(Styleable.textBitmap, editIconId);
        }
        targetContext.setEditIcon(BitmapFactory.decodeResource(getResources(), editIconId));

        int resizeIconId = DefaultBitmaps.resize;
        if (typedArray.hasValue(Styleable.canvasBitmap)) {
            resizeIconId = typedArray.getResourceId(Styleable.canvasBitmap, resizeIconId);
        }
        targetContext.setResizeIcon(BitmapFactory.decodeResource(getResources(), resizeIconId));

        // overlayColor is read as a color resource id, not a color value, and resolved through
        // getResources; the default is the platform's holo_red_light.
        int color = android.R.color.holo_red_light;
        if (typedArray.hasValue(Styleable.overlayColor)) {
            color = typedArray.getResourceId(Styleable.overlayColor, android.R.color.holo_red_light);
        }
        // The overlay is drawn as an anti-aliased stroke of width 10.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(color));
        paint.setStrokeWidth(10f);
        targetContext.setOverlayPaint(paint);

        // Recycled only after all attribute reads, since the array can't be read once recycled.
        typedArray.recycle();
    }

    public final boolean hasEditInfo() {
        return editInfo != null;
    }

    public EditEngine getEditInfo() {
        return editInfo;
    }

    /**
     * 设置编辑目录。
     *
     * @param editInfo 编辑目录。
     */
    public void setEditInfo(EditEngine editInfo) {
        // Swapping the engine only redraws; the pan offset in targetContext and the listener's
        // touchedTool carry over.
        this.editInfo = editInfo;
        invalidate();
    }

    public RenderTarget getTargetContext() {
        return targetContext;
    }

    @Override
    public void invalidate() {
        // On the main thread this redraws directly. From any other thread the call is posted to
        // the view and later reaches View.invalidate through invalidateInternal.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.invalidate();
        } else {
            post(this::invalidateInternal);
        }
    }

    private void invalidateInternal() {
        super.invalidate();
    }

    public void scheduleRefresh() {
        // Removing the pending run first makes this a debounce: each call restarts the 200 ms
        // wait. Three pointer-ups 100 ms apart therefore run the engine once, 200 ms after the
        // last.
        removeCallbacks(refreshRunnable);
        postDelayed(refreshRunnable, 200);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editInfo == null) return;

        editInfo.drawTools(canvas, targetContext, viewState);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The render target's size mirrors the view's after every size change, so the next draw
        // sees the new bounds.
        targetContext.width = w;
        targetContext.height = h;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            // The gesture controller gets the event first, and plain View handling runs only if it
            // declines. An IllegalArgumentException raised while handling is printed, and the
            // event is reported as unhandled.
            return gestureController.handleTouch(event) || super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }

    }

}
