/*
 * Shows an image under a movable crop frame and saves the framed part as a PNG in the cache. The
 * image tool and the frame tool sit in layers, image first. A touch down picks the last-listed
 * tool whose hitTest accepts the point, and scroll, pinch and rotate go only to that tool. When a
 * touch ends, the image is refreshed in the background 200 ms later, and 1 s later updateMatrix
 * zooms frame and image together so the frame fills the view minus a margin. Saving maps the frame
 * rectangle onto an output bitmap; saveScaled sizes that bitmap so it keeps the image's own
 * resolution.
 */
package com.draveto.module.crop.standardcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import app.crop.tool.CropLimits;
import app.crop.tool.CropTool;
import app.crop.tool.EditTool;
import app.crop.tool.ImageTool;
import app.crop.tool.ToolContext;
import app.geometry.MatrixTransform;
import app.media.AssetUtils;
import app.media.ReversedIterable;
import app.gesture.GestureHandler;
import app.gesture.RotateGestureDetector;
import app.image.source.ImageSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class StandardCropView extends View implements View.OnTouchListener {

    public interface PrepareCallback {
        void onPrepared(boolean success);
    }

    public interface SaveCallback {
        void onResult(boolean success, Uri uri);
    }

    /**
     * Ordered bottom to top for drawing. onDown searches from the end, so the frame is tested
     * before the image. Empty until the first setSourceImage.
     */
    public final ArrayList<EditTool> layers = new ArrayList<>();


    /**
     * Both are created together in setSourceImage, so the code here takes a non-null imageLayer to
     * mean frameLayer is set too.
     */
    public ImageTool imageLayer;
    public CropTool frameLayer;

    /**
     * A single instance, so removeCallbacks in onDown and saveScaled cancels the post made by
     * onTouchEnd.
     */
    public final Runnable updateRunnable;

    /**
     * Holds the view size set in onSizeChanged; the tools and setCropSize read it.
     */
    public ToolContext toolContext;

    // Gesture
    public GestureHandler gestureHandler;
    public final GestureHandler.GestureListener gestureListener = new GestureHandler.GestureListener() {
        // Tool chosen by the last onDown, or null when no tool accepted the point; gestures then
        // only redraw.
        public EditTool activeTool = null;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy, int pointers) {
            if (activeTool != null) {
                activeTool.onMove(e1, e2, -dx, -dy, toolContext);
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
            fitLayers();
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            return true;
        }

        @Override
        public void onDown(MotionEvent e) {
            // Cancelling the pending zoom-to-frame keeps it from moving frame and image under the
            // finger. Once a tool is chosen, the early return skips the redraw.
            removeCallbacks(updateRunnable);
            for (EditTool tool : ReversedIterable.of(layers)) {
                if (tool.hitTest(e.getX(), e.getY(), toolContext)) {
                    activeTool = tool;
                    return;
                }
            }

            activeTool = null;

            invalidate();
        }

        @Override
        public void onTouchEnd(MotionEvent e) {
            // Queues two delayed steps: a background image refresh after 200 ms and the
            // zoom-to-frame after 1 s. A new touch down within that second cancels the zoom but
            // not the refresh.
            scheduleRefresh();

            postDelayed(updateRunnable, 1000);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (activeTool != null) {
                activeTool.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor(), toolContext);
            }

            invalidate();
            return true;
        }

        @Override
        public void onRotateStart(RotateGestureDetector detector) {
            if (activeTool != null) {
                activeTool.onRotateStart(toolContext);
            }
        }

        @Override
        public void onRotate(RotateGestureDetector detector) {
            if (activeTool != null) {
                activeTool.onRotate(detector.getFocusX(), detector.getFocusY(), detector.getAngle(), toolContext);
            }

            invalidate();
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
            if (activeTool != null) {
                activeTool.onRotateEnd(toolContext);
            }
        }
    };

    public StandardCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        updateRunnable = this::updateMatrix;
        initView(attrs, 0);
    }

    public StandardCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateRunnable = this::updateMatrix;
        initView(attrs, defStyleAttr);
    }

    /**
     * The tool context is created first because every listener call hands it to the active tool.
     */
    public final void initView(AttributeSet attrs, int defStyle) {
        toolContext = new ToolContext(getContext());

        gestureHandler = new GestureHandler(getContext(), gestureListener);
        gestureHandler.createRotateDetector();

        setOnTouchListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The image is drawn twice: once in full under a black veil of alpha 150, then again
        // clipped to the frame so the framed area shows undimmed, with the frame tool drawn on
        // top. Until an image is set, only black is drawn.
        canvas.drawColor(Color.BLACK);

        if (imageLayer == null) {
            return;
        }

        imageLayer.draw(canvas, toolContext);

        canvas.drawColor(Color.argb(150, 0, 0, 0));

        canvas.save();
        canvas.clipRect(frameLayer.getRect());

        imageLayer.draw(canvas, toolContext);

        canvas.restore();

        frameLayer.draw(canvas, toolContext);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The new size reaches toolContext before fitLayers, which fits against it; any pan, zoom
        // or frame change is discarded.
        toolContext.setWidth(w);
        toolContext.setHeight(h);

        fitLayers();
    }

    /**
     * Public API
     */
    public void setSourceImage(Uri uri) {
        setSourceImage(new ImageSource(getContext(), uri));
    }

    /**
     * The first call creates both tools and adds them in drawing and hit order; later calls keep
     * them, swap only the image, and refit both.
     */
    public void setSourceImage(ImageSource source) {
        if (imageLayer == null) {
            imageLayer = new ImageTool();
            frameLayer = new CropTool();

            layers.add(imageLayer);
            layers.add(frameLayer);
        }

        imageLayer.setImage(source);
        fitLayers();
    }

    /**
     * Resizes the frame to the largest centred rectangle of the given ratio inside the view minus
     * the edge margin, then records the ratio and lock on the frame. With both values -1 the frame
     * keeps its rectangle and only setAspectRatio runs. Example: 16:9 in an inset box 899 pixels
     * wide and taller than that gives a frame about 899 by 506.
     */
    public void setCropSize(int xRatio, int yRatio, boolean isLocked) {
        if (frameLayer == null) {
            return;
        }

        // When only one of the two is -1, the frame's current part of the ratio stands in for it,
        // as setAspectRatio keeps it. Scaling by 10000 keeps the source box large so the -1 pixel
        // edge barely changes the ratio; 16:9 becomes 160000-1 by 90000-1.
        if (xRatio != -1 || yRatio != -1) {
            Matrix transform = new Matrix();
            int x = xRatio != -1 ? xRatio : frameLayer.aspectX;
            int y = yRatio != -1 ? yRatio : frameLayer.aspectY;
            RectF srcRect = new RectF(0, 0, x * 10000f - 1, y * 10000f - 1);
            RectF dstRect = new RectF(0, 0, toolContext.getWidth() - 1, toolContext.getHeight() - 1);

            int margin = CropLimits.EDGE_MARGIN;
            dstRect.inset(margin, margin);

            transform.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);

            // Mapping the source box through the fit transform yields the placed, centred frame
            // rectangle in view pixels.
            frameLayer.setRect(new MatrixTransform(transform).mapRect(srcRect));
        }

        frameLayer.setAspectRatio(xRatio, yRatio, isLocked);

        invalidate();
    }

    public void saveAsync(final Context context, final int width, final int height, final SaveCallback callback) {
        AsyncTask.execute(() -> renderAndSave(width, height, context, callback));
    }

    /**
     * The output size is the frame size divided by the image's current scale, rounded up, which is
     * the number of source pixels under the frame. Example: a 600x400 frame over an image drawn at
     * scale 0.5 gives a 1200x800 file.
     */
    public void saveScaled(final Context context, final SaveCallback callback) {
        if (imageLayer == null) {
            return;
        }

        // A pending zoom-to-frame runs now, so it cannot move the frame and image while the
        // background save reads them.
        removeCallbacks(updateRunnable);
        updateMatrix();

        double scale = new MatrixTransform(imageLayer.getMatrix()).getScaleX();
        RectF bounds = frameLayer.getRect();
        saveAsync(context, (int)Math.ceil(bounds.width() / scale), (int)Math.ceil(bounds.height() / scale), callback);
    }

    /**
     * Refreshes the image on a background thread and posts the callback to the UI thread; with no
     * image set, the callback is never called.
     */
    public void refreshAsync(final Context ctx, final PrepareCallback callback) {
        AsyncTask.execute(() -> prepareLayer(ctx, callback));
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureHandler.handleTouch(event) || super.onTouchEvent(event);
    }

    /**
     * Zooms to the frame: the transform that fits the frame centred into the inset view is applied
     * to both the frame rectangle and the image matrix, so what the frame covers stays the same.
     * Example: a 200x100 frame and an 800x800 inset box scale by about 4, giving an 800x400 frame
     * centred vertically.
     */
    public final void updateMatrix() {
        if (frameLayer == null) {
            return;
        }

        Matrix transform = new Matrix();
        RectF dstRect = new RectF(0, 0, getWidth() - 1, getHeight() - 1);

        int margin = CropLimits.EDGE_MARGIN;
        dstRect.inset(margin, margin);

        transform.setRectToRect(frameLayer.getRect(), dstRect, Matrix.ScaleToFit.CENTER);

        frameLayer.setRect(new MatrixTransform(transform).mapRect(frameLayer.getRect()));
        // postConcat applies the transform after the image's existing mapping, moving the image
        // exactly as the frame moved.
        imageLayer.getMatrix().postConcat(transform);

        invalidate();
    }

    /**
     * A single instance, so scheduleRefresh can cancel its pending post; it refers to the private
     * no-argument refreshAsync.
     */
    public final Runnable refreshRunnable = this::refreshAsync;

    /**
     * Debounces: redraws now, and only a call followed by 200 ms without another one reaches the
     * background refresh.
     */
    public void scheduleRefresh() {
        invalidate();
        removeCallbacks(refreshRunnable);
        postDelayed(refreshRunnable, 200);
    }

    /**
     * Fits the image to the view and sets the frame over the whole fitted image, unlocked, with a
     * ratio of the image's on-screen size. The casts truncate, so an area of 1079.6 by 810.2 gives
     * a ratio of 1079:810.
     */
    public void fitLayers() {
        if (imageLayer == null) {
            return;
        }

        imageLayer.fitToView(toolContext);

        RectF rect = imageLayer.getTransformedBounds();

        frameLayer.setRect(rect);
        frameLayer.setAspectRatio((int)rect.width(), (int)rect.height(), false);

        invalidate();
    }

    private void prepareLayer(final Context ctx, final PrepareCallback callback) {
        if (imageLayer == null) {
            return;
        }

        imageLayer.refreshImage(ctx);

        if (callback != null) {
            post(() -> callback.onPrepared(true));
        }
    }

    private void invalidateFromCallback(boolean success) {
        invalidate();
    }

    private void refreshAsync() {
        // Refresh the image in the background, then redraw
        refreshAsync(getContext(), done -> invalidateFromCallback(done));
    }

    /**
     * Draws the image through its on-screen matrix plus a transform that maps the frame rectangle
     * onto the whole bitmap, so the file holds what the frame shows. If the requested size has
     * another ratio than the frame, the centred fit leaves the spare edges transparent. The
     * callback runs on this background thread, and with no image set it is never called.
     */
    private void renderAndSave(int width, int height, Context ctx, SaveCallback callback) {
        if (imageLayer == null) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        RectF bounds = new RectF(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Canvas canvas = new Canvas(bitmap);

        Matrix transform = new Matrix();
        // Bounds end at size minus 1, matching how the frame and view boxes are built elsewhere in
        // this view.
        transform.setRectToRect(frameLayer.getRect(), bounds, Matrix.ScaleToFit.CENTER);

        canvas.concat(transform);
        canvas.save();

        // Draw from a bitmap sampled for the output size, not the on-screen one
        imageLayer.image.drawTo(canvas, imageLayer.matrix, imageLayer.paint, 2, ctx);

        canvas.restore();

        // Save
        String path = "crop_view/" + AssetUtils.createTimestampName(".png");
        // The file goes under crop_view in the cache with a timestamped .png name; the folder is
        // created on first use, and if that fails nothing is written.
        File file = AssetUtils.getCacheFile(ctx, path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                if (callback != null) {
                    callback.onResult(false, null);
                }
                return;
            }
        }

        // try-with-resources closes the stream on both paths; an exception while opening or
        // writing reports failure with a null Uri.
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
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
}
