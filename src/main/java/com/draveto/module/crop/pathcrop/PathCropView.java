/*
 * Lets the user trace a freehand outline over an image, shows the chosen outline as a tinted
 * region, and saves the enclosed part of the image as a PNG in the cache. Touches go to a
 * GestureHandler whose listener does one of two things: in CUT mode a drag records finger points,
 * and in PREVIEW mode it pans imageMatrix. Pinch and rotate change imageMatrix in either mode.
 * When a stroke ends in CUT mode, the points become a ShapeSet in view coordinates, which goes to
 * the CutListener, and the mode switches to PREVIEW. setCutLayout supplies the layout that onDraw
 * tints and saving clips with; cutMatrix fits it to the view. Saving and source refreshes run on a
 * background thread and read the same matrices, layout and source that the UI thread changes.
 */
package com.draveto.module.crop.pathcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import app.image.crop.BitmapCropper;
import app.crop.shape.ShapeSet;
import app.geometry.MatrixTransform;
import app.media.AssetUtils;
import app.gesture.GestureHandler;
import app.gesture.RotateGestureDetector;
import app.image.source.ImageSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PathCropView extends View implements View.OnTouchListener {

    /**
     * Receives the outline built from the stroke when a finger lifts in CUT mode; the ShapeSet's
     * size is the view's width and height at that moment.
     */
    public interface CutListener {

        void onCutLayout(ShapeSet layout);
    }

    public interface DoneCallback {
        void onDone(boolean success);
    }

    public interface ResultCallback {
        void onResult(boolean success, Uri uri);
    }

    /**
     * CUT turns drags into outline points and draws the red stroke; PREVIEW turns drags into image
     * pans. Pinch, rotate and double tap act on imageMatrix in both modes.
     */
    public enum CropMode {
        CUT,
        PREVIEW,
    }

    public ImageSource sourceImage;
    public CropMode mode = CropMode.CUT;

    /**
     * Finger positions in view pixels, truncated to int. Cleared on each touch down in CUT mode
     * and again after the layout has been built from them.
     */
    public ArrayList<Point> cutPoints = new ArrayList<>();
    public ShapeSet cutLayout;
    public CutListener listener;

    /**
     * Maps source image pixels to view pixels. updateImageMatrix resets it to a centred fit, and
     * pan, pinch and rotate gestures then change it.
     */
    public final Matrix imageMatrix = new Matrix();
    /**
     * Maps cutLayout coordinates to view pixels; updateCutMatrix sets it to a centred fit of the
     * layout's width and height.
     */
    public final Matrix cutMatrix = new Matrix();

    public final Paint bitmapPaint = new Paint();
    public TextPaint cutPaint;

    // Gesture
    public GestureHandler gestureHandler;
    public final GestureHandler.GestureListener gestureListener = new GestureHandler.GestureListener() {
        // Detector angle already applied to imageMatrix, so each rotate event turns the image only
        // by the change since the last applied angle.
        public float lastAngle = 0;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy, int pointers) {
            // In CUT mode every scroll event appends the current finger position, so the stroke's
            // density follows how often scroll events arrive.
            if (mode == CropMode.CUT) {
                cutPoints.add(new Point((int)e2.getX(), (int)e2.getY()));
            } else {
                imageMatrix.postTranslate(-dx, -dy);
            }

            invalidate();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Throws away any pan, zoom and rotation by refitting the image; updateImageMatrix
            // does nothing until the view has a size and a source.
            updateImageMatrix();
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            return true;
        }

        @Override
        public void onDown(MotionEvent e) {
            // Starting a new stroke discards the previous one, so only the last continuous stroke
            // becomes the outline.
            if (mode == CropMode.CUT) {
                cutPoints.clear();
            }
        }

        @Override
        public void onTouchEnd(MotionEvent e) {
            // The layout is built before the points are cleared, because buildCutLayout reads
            // cutPoints. The mode flips to PREVIEW even when no listener is set, and a tap with no
            // scroll still yields a layout with no points.
            if (mode == CropMode.CUT) {
                mode = CropMode.PREVIEW;
                if (listener != null) {
                    listener.onCutLayout(buildCutLayout());
                }
                cutPoints.clear();
            }

            // Redraws now and queues the background source refresh, which is pushed back by any
            // further touch end within 200 ms.
            scheduleInvalidate();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            invalidate();
            return true;
        }

        @Override
        public void onRotateStart(RotateGestureDetector detector) {
            lastAngle = 0;
        }

        @Override
        public void onRotate(RotateGestureDetector detector) {
            // Example: detector angles 5, 5.005 and 8 arrive in turn. The first rotates by -5. The
            // second differs by less than 0.01, so nothing turns and lastAngle stays 5. The third
            // rotates by -3.
            float dAngle = detector.getAngle() - lastAngle;
            if (Math.abs(dAngle) > 0.01) {
                imageMatrix.postRotate(-dAngle, detector.getFocusX(), detector.getFocusY());
                lastAngle = detector.getAngle();
            }
            invalidate();
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {

        }
    };

    public PathCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public PathCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs, defStyleAttr);
    }

    /**
     * Called from both constructors: sets up the image and stroke paints, creates the gesture
     * handler with rotation support, and routes this view's touches to onTouch.
     */
    public final void initView(AttributeSet attrs, int defStyle) {
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        cutPaint = new TextPaint();
        cutPaint.setAntiAlias(true);
        cutPaint.setStyle(Paint.Style.STROKE);
        cutPaint.setStrokeJoin(Paint.Join.ROUND);
        cutPaint.setStrokeCap(Paint.Cap.ROUND);
        cutPaint.setColor(Color.RED);
        cutPaint.setStrokeWidth(10);

        gestureHandler = new GestureHandler(getContext(), gestureListener);
        gestureHandler.createRotateDetector();

        setOnTouchListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The source is drawn with mode 0 here, while saveCropResult passes 2 for the saved image.
        if (sourceImage != null) {
            sourceImage.drawTo(canvas, imageMatrix, bitmapPaint, 0, getContext());
        }

        if (mode == CropMode.CUT) {
            canvas.drawPath(getCutPath(), cutPaint);
        }

        // Tints the layout by clipping to its view-space path and filling the clip at alpha 100 of
        // 255; save and restore keep the clip from reaching later drawing.
        if (cutLayout != null) {
            // Writes into the clipPath field; saveCropResult, which runs on a background thread,
            // clips with a path of its own.
            cutLayout.toPath().transform(cutMatrix, clipPath);
            canvas.save();

            canvas.clipPath(clipPath);
            canvas.drawColor(Color.argb(100, 255, 0, 0));

            canvas.restore();
        }
    }

    /**
     * Smooths the points into quadratic curves: each segment uses the previous point as control
     * and ends halfway to the current one. For (0,0), (10,0), (10,10): moveTo(0,0), quadTo via
     * (0,0) to (5,0), then via (10,0) to (10,5). The path stops at that last midpoint, short of
     * the final point, and no points give an empty path.
     */
    private Path getCutPath() {
        Path cutPath = new Path();
        cutPath.reset();

        Point last = new Point();
        for (int i = 0; i < cutPoints.size(); i++) {
            Point p = cutPoints.get(i);
            if (i == 0) {
                cutPath.moveTo(p.x, p.y);
            } else {
                cutPath.quadTo(
                        last.x,
                        last.y,
                        (p.x + last.x) / 2f, (p.y + last.y) / 2f);
            }
            last = p;
        }
        return cutPath;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
        updateCutMatrix();
    }

    /**
     * Public API
     */
    public void setSourceImage(Uri uri) {
        setSourceImage(new ImageSource(getContext(), uri));
    }

    /**
     * Replaces the source and refits imageMatrix, dropping earlier gestures; no redraw is
     * requested here.
     */
    public void setSourceImage(ImageSource source) {
        this.sourceImage = source;
        updateImageMatrix();
    }

    public void setListener(CutListener l) {
        this.listener = l;
    }

    /**
     * The layout's width and height define its coordinate space, and cutMatrix fits that box
     * centred into the view. A null layout removes the tint and leaves cutMatrix as it was.
     */
    public void setCutLayout(ShapeSet layout) {
        this.cutLayout = layout;
        updateCutMatrix();
        invalidate();
    }

    public void setMode(CropMode mode) {
        this.mode = mode;
        invalidate();
    }

    // Save

    public void saveCropAsync(final Context ctx, final ResultCallback callback) {
        // AsyncTask.execute uses the shared serial executor, and the callback is invoked on that
        // background thread rather than posted to the UI thread.
        AsyncTask.execute(() -> saveCropResult(callback, ctx));
    }

    /**
     * Renders the image clipped to the cut layout into a bitmap of the layout's size, trims it to
     * the rectangle BitmapCropper.cropToContent returns, and writes a PNG under path_crop in the
     * cache. Each early exit reports false with a null Uri: no layout, a null rectangle, a
     * directory that cannot be created, or an exception while writing.
     */
    private void saveCropResult(final ResultCallback callback, Context context) {
        if (cutLayout == null) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }

        Bitmap bmp = Bitmap.createBitmap(cutLayout.getWidth(), cutLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        // The layout box is mapped through cutMatrix into view pixels, and transform maps that
        // view box back onto the bitmap, so view-space drawing lands in layout pixels. For a
        // 500x500 layout on a 1000x1000 view, cutMatrix scales by about 2 and transform by about
        // 0.5.
        Matrix transform = new Matrix();
        RectF bounds1 = new RectF(0, 0, cutLayout.getWidth() - 1, cutLayout.getHeight() - 1);
        RectF bounds2 = new RectF(0, 0, bmp.getWidth() - 1, bmp.getHeight() - 1);
        transform.setRectToRect(new MatrixTransform(cutMatrix).mapRect(bounds1), bounds2, Matrix.ScaleToFit.CENTER);

        canvas.concat(transform);
        // The save comes after concat, so the later restore drops only the clip and keeps the
        // view-to-layout transform.
        canvas.save();

        // Clip
        if (cutLayout != null) {
            Path saveClipPath = new Path();
            // The same mapped layout path that onDraw tints, so the saved pixels match the tinted
            // region on screen.
            cutLayout.toPath().transform(cutMatrix, saveClipPath);
            canvas.clipPath(saveClipPath);
        }

        // Draw Source
        if (sourceImage != null) {
            // Uses the on-screen imageMatrix, so the user's pan, zoom and rotation carry into the
            // saved image.
            sourceImage.drawTo(canvas, imageMatrix, bitmapPaint, 2, getContext());
        }

        canvas.restore();

        // Crop Bitmap
        Rect rect = BitmapCropper.cropToContent(bmp);
        if (rect == null) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }

        // Copies only the content rectangle into a bitmap of exactly that size.
        Bitmap cropped = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bmp, rect, new Rect(0, 0, cropped.getWidth(), cropped.getHeight()), bitmapPaint);

        File file = AssetUtils.getCacheFile(context, "path_crop/" + AssetUtils.createTimestampName(".png"));

        File parent = file.getParentFile();
        // Creates the path_crop folder on first use; if mkdirs fails, nothing is written.
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                if (callback != null) {
                    callback.onResult(false, null);
                }
                return;
            }
        }

        // try-with-resources closes the stream on both paths; an exception while opening or
        // writing reports failure.
        try (FileOutputStream os = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }

        if (callback != null) {
            callback.onResult(true, Uri.fromFile(file));
        }
    }

    /**
     * The rebuild runs off the UI thread, and the callback is posted back to the UI thread, always
     * with true.
     */
    public void refreshSourceAsync(Context context, DoneCallback callback) {
        AsyncTask.execute(() -> refreshSourceAndNotify(context, callback));
    }

    private void refreshSourceAndNotify(Context context, DoneCallback callback) {
        if (sourceImage != null && sourceImage.needsScaling()) {
            sourceImage.updateScaledBitmap(context);
        }

        if (callback != null) {
            post(() -> callback.onDone(true));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureHandler.handleTouch(event) || super.onTouchEvent(event);
    }

    public final void updateCutMatrix() {
        if (cutLayout != null && getWidth() != 0 && getHeight() != 0) {
            cutMatrix.reset();
            cutMatrix.setRectToRect(
                    new RectF(0, 0, cutLayout.getWidth() - 1, cutLayout.getHeight() - 1),
                    new RectF(0, 0, getWidth() - 1, getHeight() - 1),
                    Matrix.ScaleToFit.CENTER);
        }
    }

    public final void updateImageMatrix() {
        if (sourceImage != null && getWidth() != 0 && getHeight() != 0) {
            imageMatrix.reset();
            imageMatrix.setRectToRect(
                    new RectF(0, 0, sourceImage.getWidth() - 1, sourceImage.getHeight() - 1),
                    new RectF(0, 0, getWidth() - 1, getHeight() - 1),
                    Matrix.ScaleToFit.CENTER);
        }
    }

    /**
     * Reused by every onDraw; transform replaces its previous contents each time.
     */
    public final Path clipPath = new Path();

    /**
     * A single instance, so removeCallbacks in scheduleInvalidate matches and cancels the earlier
     * post; a fresh method reference would not match.
     */
    public final Runnable invalidateRunnable = this::invalidateView;

    /**
     * Debounces: each call cancels the pending refresh and posts it again, so only a call followed
     * by 200 ms of quiet reaches the background refresh.
     */
    public void scheduleInvalidate() {
        invalidate();
        removeCallbacks(invalidateRunnable);
        postDelayed(invalidateRunnable, 200);
    }

    private void invalidateView() {
        // Refresh the source bitmap in the background, then redraw
        refreshSourceAsync(getContext(), done -> invalidate());
    }

    /**
     * Copies the current points into one path shape whose space is the view's current size. While
     * the size is unchanged, passing the result to setCutLayout gives an identity cutMatrix.
     */
    public final ShapeSet buildCutLayout() {
        ShapeSet.PathShape shape = new ShapeSet.PathShape();
        shape.points.addAll(cutPoints);
        return new ShapeSet(getWidth(), getHeight(), shape);
    }
}
