/*
 * Routes a view's touch events to up to four Android detectors and relays the gestures they
 * recognize to one GestureListener. Callers pass each MotionEvent to handleTouch, which first
 * records the pointer count and reports the last finger lifting. It then feeds the optional extra
 * and rotation detectors, and finally the scale and tap/scroll detectors. Recognized taps, double
 * taps, scrolls, flings, scales and rotations arrive in the callbacks below, which forward them to
 * the listener; scrolls also carry the pointer count saved for the current event.
 */
package app.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;

public class GestureHandler implements
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener,
        RotateGestureDetector.RotateListener {

    @NonNull
    public GestureListener listener;
    @NonNull
    public Context context;

    public ScaleGestureDetector scaleDetector;
    /**
     * Stays null, and rotation callbacks never fire, until createRotateDetector is called.
     */
    public RotateGestureDetector rotateDetector = null;
    public GestureDetectorCompat compatDetector;
    /**
     * handleTouch feeds this detector only when some caller has assigned it; the constructor
     * leaves it null.
     */
    public GestureDetectorCompat gestureDetector = null;

    /**
     * Overwritten on every event before any detector runs, so onScroll reports the finger count of
     * the event being processed.
     */
    public int pointerCount = 0;

    public GestureHandler(@NonNull Context context, @NonNull GestureListener listener) {
        super();

        this.context = context;
        this.listener = listener;

        compatDetector = new GestureDetectorCompat(context, this);
        compatDetector.setOnDoubleTapListener(this);
        // With long press disabled, onLongPress below never fires.
        compatDetector.setIsLongpressEnabled(false);

        scaleDetector = new ScaleGestureDetector(this.context, this);
    }


    /**
     * Calling this again replaces the detector, and with it any half-tracked rotation.
     */
    public void createRotateDetector() {
        rotateDetector = new RotateGestureDetector(this);
    }


    public boolean handleTouch(MotionEvent event) {

        // This has to come first, so that pointerCount is current when the tap/scroll detector
        // calls onScroll for the same event.
        trackPointers(event);

        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);

        if (rotateDetector != null)
            rotateDetector.onTouchEvent(event);

        // both detectors always receive the event
        boolean scaleHandled = scaleDetector.onTouchEvent(event);
        boolean gestureHandled = compatDetector.onTouchEvent(event);

        // The optional detectors' results are ignored; only the scale and tap/scroll detectors
        // decide whether the event counts as handled.
        return scaleHandled || gestureHandled;
    }

    public final void trackPointers(MotionEvent event) {
        pointerCount = event.getPointerCount();

        // ACTION_UP comes only when the last finger lifts, so onTouchEnd does not fire when one of
        // several fingers is raised.
        if (event.getActionMasked() == MotionEvent.ACTION_UP)
            listener.onTouchEnd(event);
    }


    @Override
    public void onRotateStart(RotateGestureDetector detector) {
        listener.onRotateStart(detector);
    }

    @Override
    public void onRotate(RotateGestureDetector detector) {
        listener.onRotate(detector);
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
        listener.onRotateEnd(detector);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // Consumes the down, move and up events inside a double tap, which the listener never
        // sees.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return listener.onDoubleTap(event);
    }


    @Override
    public boolean onDown(MotionEvent event) {
        listener.onDown(event);
        // Returning true makes handleTouch report the down as handled, so the view keeps receiving
        // the rest of the gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Single taps reach the listener only through onSingleTapConfirmed, after the double-tap
        // timeout has passed without a second tap.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return listener.onSingleTap(event);
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent curEvent, float xDiff, float yDiff) {
        return listener.onScroll(downEvent, curEvent, xDiff, yDiff, pointerCount);
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent eventFirst, MotionEvent eventSecond, float xVelocity, float yVelocity) {
        return listener.onFling(eventFirst, eventSecond, xVelocity, yVelocity);
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the scale detector go on to deliver onScale for this gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return listener.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }



    /**
     * Host-side receiver for every gesture this handler recognizes; boolean results flow back to
     * the detectors as the handled flag.
     */
    public interface GestureListener {

        void onDown(MotionEvent e);
        boolean onSingleTap(MotionEvent e);
        boolean onDoubleTap(MotionEvent e);
        boolean onFling(MotionEvent eventFirst, MotionEvent eventSecond, float xVelocity, float yVelocity);
        boolean onScroll(MotionEvent downEvent, MotionEvent curEvent, float xDiff, float yDiff, int pointerCount);
        void onTouchEnd(MotionEvent event);

        void onRotateStart(RotateGestureDetector detector);
        void onRotate(RotateGestureDetector detector);
        void onRotateEnd(RotateGestureDetector detector);
        boolean onScale(ScaleGestureDetector detector);
    }

}
