/*
 * Feeds a view's touch events through Android gesture detectors and forwards each recognised
 * gesture to one GestureListener. handleTouch first updates the pointer count. It then passes the
 * event to the optional long-press and rotation detectors, and finally to the scale and main
 * gesture detectors. Long-press and rotation detection stay off until initLongPressDetector or
 * initRotationDetector is called. The main detector has long press disabled, so long presses reach
 * the listener only through the separate detector. The pointer count taken from the latest event
 * is passed along with every pan scroll.
 */
package app.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;

/**
 * A GestureController that handles several different types of gestures
 * such as scaling or scrolling.
 */
public class GestureController implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener, RotationDetector.RotationListener {

    public GestureDetectorCompat gestureDetector;
    public ScaleGestureDetector  scaleDetector;
    /**
     * Stays null until initRotationDetector is called, and handleTouch skips it while it is null.
     */
    public RotationDetector rotationDetector = null;
    /**
     * Stays null until initLongPressDetector is called, and handleTouch skips it while it is null.
     */
    public GestureDetectorCompat longPressDetector = null;
    @NonNull public GestureListener listener;
    @NonNull public Context context;
    /**
     * Pointer count of the most recent event. onPanScroll receives it so the listener can tell
     * one-finger pans from multi-finger pans.
     */
    public int pointerCount = 0;

    /**
     * Minimal construct method. Registers this
     * Object as listener.
     *
     * @param listener The listener to notify about updates.
     * @param context  The context to attach the GestureController onto.
     */
    public GestureController(@NonNull Context context, @NonNull GestureListener listener) {
        this.context = context;
        this.listener = listener;
        this.gestureDetector = new GestureDetectorCompat(context, this);
        this.gestureDetector.setOnDoubleTapListener(this);
        // This detector never reports long presses, and this class's own onLongPress is empty
        // anyway. Long presses come only from the detector built in initLongPressDetector.
        this.gestureDetector.setIsLongpressEnabled(false);
        this.scaleDetector = new ScaleGestureDetector(this.context, this);
    }

    @Override
    public void onRotationStart(RotationDetector detector) {
        this.listener.onRotationStart(detector);
    }

    public void initLongPressDetector(){
        // This second detector swallows every other gesture and forwards only long presses to the
        // listener.
        this.longPressDetector = new GestureDetectorCompat(this.context, new GestureDetector.OnGestureListener(){

            @Override
            public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                listener.onLongPress(event);
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

        });
    }

    public void initRotationDetector(){

        // The controller is the rotation listener, and it relays each of the three rotation
        // callbacks to the GestureListener.
        this.rotationDetector = new RotationDetector(this);

    }

    @Override
    public void onRotationUpdate(RotationDetector detector) {
        this.listener.onRotationUpdate(detector);
    }

    @Override
    public void onRotationEnd(RotationDetector detector) {
        this.listener.onRotationEnd(detector);
    }

    /**
     * Call this method with your onTouchEvent() method.
     *
     * @param event the MotionEvent to pass on
     * @return true, if the scale or gesture detector consumed the event, false otherwise
     */
    public boolean handleTouch(MotionEvent event) {
        // The count is updated before any detector runs, so onScroll sees the count of the event
        // that triggered it.
        this.updatePointerCount(event);
        if (this.longPressDetector != null) this.longPressDetector.onTouchEvent(event);
        if (this.rotationDetector != null) this.rotationDetector.onTouchEvent(event);

        // The scale result is stored before the gesture detector runs. This way the gesture
        // detector always receives the event, instead of being skipped by a short-circuiting ||.
        boolean scaleHandled = this.scaleDetector.onTouchEvent(event);

        return this.gestureDetector.onTouchEvent(event) || scaleHandled;
    }


    /**
     * Updates the pointer count so it can be provided later to the listener
     * when onScroll() is called, and notifies the listener when the last pointer goes up.
     */
    public final void updatePointerCount(MotionEvent event) {

        this.pointerCount = event.getPointerCount();

        // Only ACTION_UP, sent when the last pointer leaves, calls onPointerUp. A finger lifting
        // while others stay down (ACTION_POINTER_UP) does not.
        if (event.getActionMasked() == MotionEvent.ACTION_UP)
            this.listener.onPointerUp(event);

    }


    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return this.listener.onDoubleTap(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        this.listener.onDown(event);
        // Returning true makes handleTouch report ACTION_DOWN as consumed, which the host view
        // needs in order to keep receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return this.listener.onFling(event1, event2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return this.listener.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Accepting every scale start lets ScaleGestureDetector go on to call onScale for that
        // gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2,
                            float distanceX, float distanceY) {
        // Passes the pointer count stored by updatePointerCount along with the scroll distances.
        return this.listener.onPanScroll(event1, event2, distanceX, distanceY, this.pointerCount);
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Fires only after the double-tap window ends without a second tap, so a double tap does
        // not also reach the listener as a single tap.
        return this.listener.onSingleTap(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    /**
     * Callbacks the host implements. The controller itself only routes detector events to them.
     */
    public interface GestureListener {
        void onPointerUp(MotionEvent event);

        void onLongPress(MotionEvent event);

        boolean onSingleTap(MotionEvent event);

        boolean onPanScroll(MotionEvent event1, MotionEvent event2,
                            float distanceX, float distanceY, int nPointers);

        boolean onScale(ScaleGestureDetector detector);

        boolean onFling(MotionEvent event1, MotionEvent event2,
                        float velocityX, float velocityY);

        void onDown(MotionEvent event);

        boolean onDoubleTap(MotionEvent event);

        void onRotationStart(RotationDetector detector);

        void onRotationUpdate(RotationDetector detector);

        void onRotationEnd(RotationDetector detector);
    }


}
