/*
 * Shows an image through a view matrix and lets the user paint strokes over it with a draggable
 * brush icon. The filled shape layout and the strokes are drawn into an offscreen layer, which is
 * then composited over the image. Touch events go to a GestureHandler whose listener either pans,
 * scales and rotates imageMatrix or, when the touch starts on the action icon, records a Stroke in
 * image coordinates that is pushed onto the undo stack at touch end. Undo and redo move strokes
 * between two stacks and, once no strokes remain, park the mask layout in pendingMask. Background
 * tasks extract a mask with Cut and save a PNG of the source pixels under the drawn layers; the
 * save reuses drawLayers, which is therefore synchronized.
 */
package com.draveto.module.crop.brushcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;

import androidx.annotation.Nullable;

import com.draveto.module.cut.Cut;

import app.image.crop.BitmapCropper;
import app.crop.model.BrushSettings;
import app.crop.model.EditMode;
import app.crop.model.HitTarget;
import app.crop.model.IconOverlay;
import app.crop.model.ShapeData;
import app.crop.model.Stroke;
import app.geometry.MatrixTransform;
import app.gesture.GestureHandler;
import app.gesture.RotateGestureDetector;
import app.image.source.ImageSource;
import app.imagelayout.BitmapLayoutHelper;
import app.media.AssetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Stack;

import static android.graphics.Paint.Style.FILL;

public class BrushCropView extends View implements OnTouchListener {
    /**
     * Stroke being drawn during an action-icon drag; it is null between drags and after a scale
     * gesture, and it reaches undoStack only on touch end.
     */
    private Stroke currentStroke = null;
    /**
     * Finished strokes in drawing order; drawLayers walks this stack while holding its lock, and
     * every new stroke empties redoStack.
     */
    private final Stack<Stroke> undoStack = new Stack<>();
    private final Stack<Stroke> redoStack = new Stack<>();

    private ImageSource sourceImage;
    /**
     * Maps image pixel coordinates to view coordinates; stroke points are stored through its
     * inverse, so they stay on the image when it is panned, zoomed or rotated.
     */
    private final Matrix imageMatrix = new Matrix();

    /**
     * What the current touch started on, set in onDown by iconOverlay.hitTest; it picks the branch
     * that onScroll takes.
     */
    private HitTarget mode = HitTarget.NONE;

    private ShapeData maskLayout;
    private Paint strokePaint;
    /**
     * strokePath and lastPoint are scratch state that drawStroke reuses for every stroke.
     */
    private final Path strokePath = new Path();
    private PointF lastPoint = new PointF();
    private Paint fillPaint;

    private BrushSettings brushSettings;
    //图标层
    private IconOverlay iconOverlay;
    private GestureHandler gestureHandler;
    /**
     * Composites layerBitmap over the view; setMaskVisible switches it between a translucent
     * overlay and DST_IN.
     */
    private TextPaint maskPaint;
    /**
     * Offscreen layer sized to the view in onSizeChanged; hasVisibleContent and saveMaskedImage
     * also take their output size from it, so both need the view to have been laid out.
     */
    private Bitmap layerBitmap;
    private Canvas layerCanvas;
    private LayoutChangeListener layoutChangeListener;

    public BrushCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(attrs, 0);
    }

    public BrushCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(attrs, defStyleAttr);
    }

    private void initPaints(AttributeSet attrs, int defStyleAttr) {
        brushSettings = new BrushSettings();

        // Its stroke width and transfer mode are set again for each stroke in drawStroke.
        strokePaint = new TextPaint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Join.ROUND);
        strokePaint.setStrokeCap(Cap.ROUND);
        strokePaint.setColor(0xffff0000);

        fillPaint = new TextPaint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(FILL);
        fillPaint.setColor(0xffff0000);

        // Starts in the same preview state that setMaskVisible(false) sets: alpha 100 of 255,
        // drawn over the image.
        maskPaint = new TextPaint();
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setAlpha(100);
        maskPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));

        iconOverlay = new IconOverlay(getContext());
        gestureHandler = new GestureHandler(getContext(), gestureListener);
        gestureHandler.createRotateDetector();

        setOnTouchListener(this);
    }

    public void setLayoutChangeListener(LayoutChangeListener listener) {
        this.layoutChangeListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The gesture handler gets the event first, and the view's default handling runs only if
        // the handler did not consume it; the listener is notified after every event either way.
        boolean handled = gestureHandler.handleTouch(event) || super.onTouchEvent(event);
        if (layoutChangeListener != null) {
            layoutChangeListener.onChange();
        }
        return handled;
    }

    public void setSourceImage(Uri uri) {
        this.setSourceImage(new ImageSource(getContext(), uri));
    }

    public void setSourceImage(ImageSource image) {
        sourceImage = image;
        // fitToView does nothing while the view has no size, so onSizeChanged fits the image again
        // later.
        fitToView();
        invalidate();
    }

    public boolean hasNoMaskLayout() {
        return maskLayout == null;
    }

    public boolean hasNoPendingMask() {
        // True unless undo has parked maskLayout in pendingMask.
        return pendingMask == null;
    }

    public int getUndoCount() {
        return undoStack.size();
    }

    public int getRedoCount() {
        return redoStack.size();
    }

    public boolean hasVisibleContent() {
        // Renders the layers at a fixed fit scale rather than the current pan and zoom, then
        // treats a null rect from cropToContent as no content.
        Bitmap output = Bitmap.createBitmap(layerBitmap.getWidth(), layerBitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix();
        // Example: a 2000x1000 image and a 1000x800 layer give a scale of 0.5 on both axes, so
        // the aspect ratio is kept and the whole image fits.
        float scale = Math.min((float) output.getWidth() / sourceImage.getWidth(), (float) output.getHeight() / sourceImage.getHeight());
        matrix.postScale(scale, scale);
        drawLayers(canvas, matrix);

        Rect rect = BitmapCropper.cropToContent(output);
        return rect != null;

    }

    public void setMaskLayout(ShapeData aMask) {
        maskLayout = aMask;
        invalidate();
    }

    public void setActionSize(float actionSize) {
        brushSettings.size = actionSize;
        // The icon gaps are recomputed because they depend on the brush size.
        iconOverlay.updateGaps(brushSettings);
        invalidate();
    }

    public void setBrushMode(EditMode mode) {
        brushSettings.mode = mode;
        invalidate();
    }

    public void setMaskVisible(boolean visible) {
        if (visible) {
            maskPaint.setAlpha(255);
            // Visible: DST_IN at full alpha keeps the already drawn image only where the layer has
            // alpha, so only the masked part shows; the icon overlay is disabled in this state.
            maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        } else {
            maskPaint.setAlpha(100);
            maskPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
        }
        iconOverlay.enabled = !visible;
        invalidate();
    }

    public void refreshBrushSettings(){
        iconOverlay.rotate();
        iconOverlay.updateGaps(brushSettings);
        invalidate();
    }

    public interface ReadyCallback {
        void onReady(boolean success);
    }

    public interface LayoutChangeListener {
        void onChange();
    }

    public void prepareSourceAsync(Context context, ReadyCallback callback) {
        // prepareSource runs on a background thread; the callback is posted back to the view's
        // thread.
        AsyncTask.execute(() -> prepareSource(context, callback));
    }

    private void prepareSource(Context context, ReadyCallback callback) {
        if (sourceImage == null) return;
        // The scaled bitmap is rebuilt only when the source reports that it needs it.
        if (sourceImage.needsScaling()) {
            sourceImage.updateScaledBitmap(context);
        }

        if (callback != null) {
            post(() -> callback.onReady(true));
        }
    }

    public interface SaveCallback {
        void onSaved(boolean success, Uri savedUri);
    }

    public interface ExtractCallback {
        void onExtracted(boolean success, ShapeData mask);
    }

    public void extractMaskAsync(ExtractCallback callback) {
        AsyncTask.execute(() -> extractMask(callback));
    }

    public void saveMaskedImageAsync(Context context, SaveCallback callback) {
        AsyncTask.execute(() -> saveMaskedImage(callback, context));
    }

    /**
     * Runs on the background thread, and the callback is called on that thread, not posted; every
     * failure path reports false with a null mask.
     */
    private void extractMask(ExtractCallback callback) {
        if (sourceImage == null) {
            if (callback != null) callback.onExtracted(false, null);
            return;
        }

        Context context = getContext();
        if (context == null) {
            if (callback != null) callback.onExtracted(false, null);
            return;
        }

        Cut cut = new Cut();
        cut.init(context);
        Bitmap outOri = cut.cutImage(sourceImage.loadBitmap(context), 3, 4);
        // The Cut instance serves this single call and is closed right after it.
        cut.close();

        if (outOri == null) {
            if (callback != null) callback.onExtracted(false, null);
            return;
        }

        // The cut bitmap becomes a layout string that ShapeData is built from; an empty string
        // counts as failure.
        String data = BitmapLayoutHelper.bitmapToLayoutString(outOri);
        if (TextUtils.isEmpty(data)) {
            if (callback != null) callback.onExtracted(false, null);
            return;
        }
        if (callback != null) callback.onExtracted(true, new ShapeData(data));
    }


    /**
     * maskLayout removed by undo once no strokes are left, kept so that redo can restore it; a new
     * stroke or clearAll drops it.
     */
    private ShapeData pendingMask = null;

    /**
     * Undo removes the newest strokes first and hides the mask layout only when none remain; a
     * mask plus two strokes takes three undos to clear.
     */
    public void undo() {
        if (!undoStack.empty()) {
            redoStack.push(undoStack.pop());
            invalidate();
        } else if (maskLayout != null) {
            pendingMask = maskLayout;
            maskLayout = null;
            invalidate();
        }
    }

    /**
     * Redo restores the parked mask before any stroke, the reverse of undo's order, since
     * pendingMask is only set once the undo stack is empty.
     */
    public void redo() {
        if (pendingMask != null) {
            maskLayout = pendingMask;
            pendingMask = null;
            invalidate();
        } else if (!redoStack.empty()) {
            undoStack.push(redoStack.pop());
            invalidate();
        }
    }

    /**
     * Redraws now and debounces a source reload: each call cancels the pending reload, so it runs
     * 200 ms after the last call.
     */
    public void scheduleRedraw() {
        invalidate();
        removeCallbacks(refreshRunnable);
        postDelayed(refreshRunnable, 200);
    }

    private final GestureHandler.GestureListener gestureListener = new GestureHandler.GestureListener() {
        // Angle already applied in the current rotate gesture; it is reset at the start so that
        // each step applies only the change since the last one.
        private float lastRotation = 0f;

        @Override
        public boolean onSingleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 双击恢复原始大小
            fitToView();
            invalidate();
            return true;
        }

        @Override
        public void onDown(MotionEvent e) {
            mode = iconOverlay.hitTest(e, brushSettings);
            if (mode == HitTarget.ACTION_ICON) {
                iconOverlay.dragging = true;
            }
            invalidate();
        }

        @Override
        public void onTouchEnd(MotionEvent e) {
            // Only a drag that started on the action icon creates a stroke; committing it clears
            // the redo history and the parked mask.
            if (currentStroke != null) {
                undoStack.push(currentStroke);
                redoStack.clear();
                pendingMask = null;
            }
            currentStroke = null;
            iconOverlay.dragging = false;
            invalidate();
            scheduleRedraw();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, int pointerCount) {
            if (mode == HitTarget.ACTION_ICON) {
                if (currentStroke == null) {
                    // Width is stored in image units and drawStroke multiplies it back by the
                    // scale of the matrix in use; size 40 at zoom 2 gives width 20, drawn 40 wide
                    // at zoom 2 and 10 wide at zoom 0.5.
                    currentStroke = new Stroke(brushSettings.mode, (float) (brushSettings.size / new MatrixTransform(imageMatrix).getScaleX()));
                    // The first point is the icon's position before this move.
                    currentStroke.addPoint(mapToImage(iconOverlay.center));
                }
                // moveClamped returns the part of the move the icon could make, and the image
                // shifts the opposite way by the rest; asking for 30 right when the icon can move
                // 10 shifts the image 20 left, so the brush keeps travelling across the image.
                IconOverlay.Delta applied = iconOverlay.moveClamped(-distanceX, -distanceY);
                if (applied.dx != -distanceX || applied.dy != -distanceY) {
                    imageMatrix.postTranslate(distanceX + applied.dx, distanceY + applied.dy);
                }

                if (currentStroke != null) {
                    // Added after the move and mapped through the updated matrix, so the point
                    // lies under the icon's new position on the image.
                    currentStroke.addPoint(mapToImage(iconOverlay.center));
                }
                invalidate();
            } else if (mode == HitTarget.MOVE_ICON) {
                IconOverlay.Delta applied = iconOverlay.moveClamped(-distanceX, -distanceY);
                if (applied.dx != -distanceX || applied.dy != -distanceY) {
                    imageMatrix.postTranslate(distanceX + applied.dx, distanceY + applied.dy);
                }
                invalidate();
            } else if (mode == HitTarget.NONE) {
                // A drag that started off both icons pans the image.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            // A pinch drops the stroke in progress without pushing it, so the touch end that
            // follows commits nothing.
            clearCurrentStroke();
            invalidate();
            return true;
        }

        @Override
        public void onRotateStart(RotateGestureDetector detector) {
            lastRotation = 0;
        }

        @Override
        public void onRotate(RotateGestureDetector detector) {
            float delta = detector.getAngle() - lastRotation;
            // lastRotation only advances when a rotation is applied, so small changes add up until
            // they pass 0.01.
            if (Math.abs(delta) > 0.01) {
                imageMatrix.postRotate(-delta, detector.getFocusX(), detector.getFocusY());
                lastRotation = detector.getAngle();
            }
            invalidate();
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    };

    /**
     * Kept in a field so that removeCallbacks in scheduleRedraw matches the instance posted
     * earlier.
     */
    private final Runnable refreshRunnable = () -> reloadSource();

    private void reloadSource() {
        prepareSourceAsync(getContext(), this::redraw);
    }

    private void redraw(boolean success) {
        invalidate();
    }

    private void clearCurrentStroke() {
        currentStroke = null;
        invalidate();
    }

    public void clearAll() {
        undoStack.clear();
        redoStack.clear();
        pendingMask = null;
        maskLayout = null;
        invalidate();
    }

    /**
     * Renders the layers at fit scale into a layer-sized mask, finds its content rect, maps it
     * back to source pixels with the inverse matrix, then copies that region of the source and
     * applies the mask with DST_IN. With scale 0.5, a mask rect 200 px wide maps to 400 source
     * pixels, and the mask region is stretched to 400 px to match.
     */
    private void saveMaskedImage(SaveCallback callback, Context context) {
        Bitmap maskBmp = Bitmap.createBitmap(layerBitmap.getWidth(), layerBitmap.getHeight(), Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBmp);
        Matrix mt = new Matrix();
        float scale = Math.min((float) maskBmp.getWidth() / sourceImage.getWidth(), (float) maskBmp.getHeight() / sourceImage.getHeight());
        mt.postScale(scale, scale);
        drawLayers(maskCanvas, mt);
        Rect rect = BitmapCropper.cropToContent(maskBmp);
        if (rect == null) {
            if (callback != null) callback.onSaved(false, null);
            return;
        }
        Matrix invertMx = new Matrix();
        mt.invert(invertMx);
        RectF bounds = new MatrixTransform(invertMx).mapRect(rect.left, rect.top, rect.right, rect.bottom);
        // The output size and rectDis truncate the float bounds, while rectOri rounds them.
        Bitmap output = Bitmap.createBitmap((int) (bounds.right - bounds.left), (int) (bounds.bottom - bounds.top), Config.ARGB_8888);
        Rect rectOri = new Rect();
        bounds.round(rectOri);

        Rect rectDis = new Rect(0, 0, (int) (bounds.right - bounds.left), (int) (bounds.bottom - bounds.top));
        Canvas canvas = new Canvas(output);
        Bitmap oriBmp = sourceImage.loadBitmap(getContext());
        canvas.drawBitmap(oriBmp, rectOri, rectDis, brushSettings.paint);
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setAlpha(255);
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawBitmap(maskBmp, rect, rectDis, paint);
        // Written under crop_view in the app cache with a timestamp name; the directory is created
        // if missing, and failure to create it reports false.
        File file = AssetUtils.getCacheFile(context, "crop_view/" + AssetUtils.createTimestampName(".png"));
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            if (callback != null) callback.onSaved(false, null);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            output.compress(CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            if (callback != null) callback.onSaved(false, null);
            return;
        }
        if (callback != null) callback.onSaved(true, Uri.fromFile(file));
    }


    private PointF mapToImage(PointF screenPoint) {
        // Inverse mapping, from view coordinates back to image pixels.
        return new MatrixTransform(imageMatrix).mapPointInverse(screenPoint);
    }

    private void fitToView() {
        if (sourceImage == null) return;

        int vw = getWidth();
        int vh = getHeight();
        if (vw == 0 || vh == 0) return;

        imageMatrix.reset();

        // CENTER keeps the aspect ratio and centres the image; the -1 on each size maps the last
        // pixel onto the last pixel.
        RectF src = new RectF(0, 0, sourceImage.getWidth() - 1, sourceImage.getHeight() - 1);
        RectF dst = new RectF(0, 0, vw - 1, vh - 1);
        imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // The view size goes into brushSettings so the icon overlay can centre itself on the view.
        brushSettings.width = vw;
        brushSettings.height = vh;
        iconOverlay.centerOn(brushSettings);

        // Any stroke in progress is dropped whenever the image is refitted.
        clearCurrentStroke();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Create offscreen layer
        layerBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);
        fitToView();
    }

    // ------------------------- Drawing -------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceImage == null) return;
        // The source is drawn straight onto the view canvas, and the layer is composited over it.
        sourceImage.drawTo(canvas, imageMatrix, brushSettings.paint, 0, getContext());
        // Draw mask onto offscreen layer and composite it with maskPaint
        drawLayers(layerCanvas, imageMatrix);
        canvas.drawBitmap(layerBitmap, 0, 0, maskPaint);

        iconOverlay.draw(canvas, brushSettings);
    }

    /**
     * Synchronized, as the background save draws too and strokePath, lastPoint and strokePaint are
     * shared; the stroke list is held while it is walked, so a stroke pushed meanwhile waits.
     */
    private synchronized void drawLayers(Canvas canvas, Matrix matrix) {
        // The whole layer is wiped each time, including any earlier use by a background save.
        canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

        if (maskLayout != null) {
            Path maskPath = new Path();
            // The mask layout uses the same matrix as the strokes, so both line up on the image.
            maskLayout.toPath().transform(matrix, maskPath);
            // 先用 fillPaint 填充路径，作为 maskPaint 使用 DST_IN 时的遮罩
            canvas.drawPath(maskPath, fillPaint);
        }

        // --- 仅在图片显示区绘制 ---
        canvas.save();
        MatrixTransform transform = new MatrixTransform(matrix);
        // mapRect returns an axis-aligned box, so under rotation the clip is the bounding box of
        // the rotated image.
        RectF imgBounds = transform.mapRect(new RectF(0, 0, sourceImage.getWidth(), sourceImage.getHeight()));
        canvas.clipRect(imgBounds);

        synchronized (undoStack) {
            for (Stroke stroke : undoStack) {
                drawStroke(canvas, stroke, matrix);
            }
        }
        // The stroke in progress is drawn after the committed ones and outside the undoStack lock.
        if (currentStroke != null) {
            drawStroke(canvas, currentStroke, matrix);
        }

        canvas.restore();
    }

    private void drawStroke(Canvas canvas, Stroke stroke, Matrix matrix) {
        strokePath.reset();
        // Each point after the first adds a quadratic curve with the previous point as control,
        // ending at the midpoint; points (0,0), (10,0), (10,10) give curves ending at (5,0) and
        // then (10,5).
        for (int i = 0; i < stroke.points.size(); i++) {
            PointF p = new MatrixTransform(matrix).mapPoint(stroke.points.get(i));
            if (i == 0) {
                strokePath.moveTo(p.x, p.y);
            } else {
                strokePath.quadTo(lastPoint.x, lastPoint.y, (p.x + lastPoint.x) / 2, (p.y + lastPoint.y) / 2);
            }
            lastPoint = p;
        }
        strokePaint.setStrokeWidth((float) (stroke.width * new MatrixTransform(matrix).getScaleX()));
        // CUT strokes add to the layer with SRC_OVER; other modes use CLEAR, which erases the mask
        // and earlier strokes beneath them.
        strokePaint.setXfermode(stroke.mode == EditMode.CUT ? new PorterDuffXfermode(Mode.SRC_OVER) : new PorterDuffXfermode(Mode.CLEAR));
        canvas.drawPath(strokePath, strokePaint);
    }
}
