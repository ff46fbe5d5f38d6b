/*
 * Tracks two fingers and reports how far the line between them has turned since the second finger
 * touched down, along with the midpoint between them. The first finger down becomes the primary
 * pointer and the next one becomes the secondary. Their positions at that moment stay fixed as the
 * reference for every later move. Each ACTION_MOVE while both are tracked recomputes angle and
 * focus and calls onRotate; onRotateStart and onRotateEnd bracket the gesture as the second finger
 * goes down and a tracked finger lifts.
 */
package app.gesture;

import android.view.MotionEvent;

public class RotateGestureDetector {

    /**
     * May be null; every callback is guarded, so the detector still tracks state without a
     * listener.
     */
    public final RotateListener listener;
    public float focusX = 0;
    public float focusY = 0;
    /**
     * Cumulative rotation in degrees since onRotateStart, not the change since the previous move.
     */
    public float angle;

    /**
     * -1 means no pointer is tracked in that slot; ACTION_MOVE computes nothing unless both are
     * set.
     */
    public int primaryPointerId;
    public int secondaryPointerId;


    /**
     * Reference positions captured at ACTION_POINTER_DOWN and left unchanged by moves.
     */
    public float primaryX;
    public float primaryY;
    public float secondX;
    public float secondY;

    public interface RotateListener {
        void onRotateStart(RotateGestureDetector detector);
        void onRotate(RotateGestureDetector detector);
        void onRotateEnd(RotateGestureDetector detector);
    }

    public RotateGestureDetector(RotateListener listener) {
        super();

        this.listener = listener;
        this.primaryPointerId = -1;
        this.secondaryPointerId = -1;
    }


    /**
     * Always returns true, whether or not the event changed any state.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                primaryPointerId = event.getPointerId(event.getActionIndex());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Any further finger down replaces the secondary and restarts the gesture from the
                // current positions with a new onRotateStart.
                secondaryPointerId = event.getPointerId(event.getActionIndex());

                primaryX = event.getX(event.findPointerIndex(primaryPointerId));
                primaryY = event.getY(event.findPointerIndex(primaryPointerId));
                secondX = event.getX(event.findPointerIndex(secondaryPointerId));
                secondY = event.getY(event.findPointerIndex(secondaryPointerId));
                if (listener != null)
                    listener.onRotateStart(this);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Only a tracked finger ends the rotation; when the primary lifts, a finger that
                // stays down becomes the primary.
                int liftedId = event.getPointerId(event.getActionIndex());
                if (liftedId != primaryPointerId && liftedId != secondaryPointerId)
                    break;
                if (liftedId == primaryPointerId)
                    primaryPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                // With the secondary cleared, moves are ignored until another finger comes down.
                secondaryPointerId = -1;
                if (listener != null)
                    listener.onRotateEnd(this);
                break;

            case MotionEvent.ACTION_MOVE:
                if (primaryPointerId != -1 && secondaryPointerId != -1) {
                    float newPrimaryX = event.getX(event.findPointerIndex(primaryPointerId));
                    float newPrimaryY = event.getY(event.findPointerIndex(primaryPointerId));
                    float newSecondX = event.getX(event.findPointerIndex(secondaryPointerId));
                    float newSecondY = event.getY(event.findPointerIndex(secondaryPointerId));
                    // Example: primary at (0,0), second at (10,0) at the start, second moved to
                    // (0,10): atan2 gives 0° then 90°, so angle is 0 - 90 = -90.
                    angle = angleBetween(secondX, secondY, primaryX, primaryY,
                            newSecondX, newSecondY, newPrimaryX, newPrimaryY);
                    // Midpoint of the two fingers: second (0,0) and primary (10,20) give focus
                    // (5,10).
                    focusX = newSecondX + (newPrimaryX - newSecondX) / 2;
                    focusY = newSecondY + (newPrimaryY - newSecondY) / 2;

                    if (listener != null)
                        listener.onRotate(this);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only the primary needs clearing here, because the secondary was already reset
                // when its finger lifted with ACTION_POINTER_UP.
                primaryPointerId = -1;
                break;

            case MotionEvent.ACTION_CANCEL:
                primaryPointerId = -1;
                secondaryPointerId = -1;
                break;
        }
        return true;
    }


    /** Angle in degrees between the old and the new pointer line, normalized to [-180, 180]. */
    public final float angleBetween(float oldSecondX, float oldSecondY, float oldPrimaryX, float oldPrimaryY,
                               float newSecondX, float newSecondY, float newPrimaryX, float newPrimaryY) {
        // The old direction minus the new one, each taken from the primary toward the second
        // finger.
        float result = (float) Math.toDegrees(
                (float) Math.atan2(oldSecondY - oldPrimaryY, oldSecondX - oldPrimaryX) -
                        (float) Math.atan2(newSecondY - newPrimaryY, newSecondX - newPrimaryX)
        );
        // Example: old 170°, new -170° give 340; the remainder stays 340, which is above 180, so
        // the result becomes -20.
        result = result % 360;
        if (result < -180.f) result += 360.0f;
        if (result > 180.f) result -= 360.0f;
        return result;
    }


    public float getAngle() {
        return angle;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }
}
