/*
 * Tracks the first two pointers of a touch and measures how far the line between them has turned
 * since the second pointer went down. Start positions are recorded when the second pointer goes
 * down. Every move with both pointers tracked recomputes the angle and midpoint and notifies the
 * listener. Lifting either tracked pointer ends the rotation. angle, centerX and centerY keep
 * their last values between gestures.
 */
package app.touch;

import android.view.MotionEvent;

/**
 * A detector for two-finger rotations. The angle is measured
 * between the line through the two pointers when the second one
 * went down and the current line through them.
 */

public class RotationDetector {

    public final RotationListener listener;

    /**
     * -1 means no pointer is tracked in that slot.
     */
    public int firstPointerId, secondPointerId;

    public float firstStartX, firstStartY, secondStartX, secondStartY;
    public float angle, centerX, centerY;


    public RotationDetector(RotationListener listener){
        this.centerX = 0f;
        this.centerY = 0f;
        this.listener = listener;
        this.firstPointerId = -1;
        this.secondPointerId = -1;
    }


    /**
     * Gets each line's direction with atan2 and wraps the difference in degrees into -180..180.
     * For example, a start line at 10° and a current line at 350° give (10 - 350) % 360 = -340,
     * plus 360 = 20.
     */
    public final float computeAngle(float prevX1, float prevY1, float prevX2, float prevY2, float newX1, float newY1, float newX2, float newY2){

        float angle1 = (float) Math.atan2(prevY1 - prevY2, prevX1 - prevX2);
        float angle2 = (float) Math.atan2(newY1 - newY2, newX1 - newX2);

        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;

        return angle;
    }


    public float getAngle(){
        return this.angle;
    }

    public float getCenterX(){
        return this.centerX;
    }

    public float getCenterY(){
        return this.centerY;
    }

    public boolean onTouchEvent(MotionEvent event) {

        // Track the first two pointers by action
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts by recording the id of the finger that went down.
                this.firstPointerId = event.getPointerId(event.getActionIndex());
                break;

            case MotionEvent.ACTION_UP:
                this.firstPointerId = -1;
                break;

            case MotionEvent.ACTION_CANCEL:
                this.firstPointerId = -1;
                this.secondPointerId = -1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Every extra pointer that goes down replaces the second id and resets all four
                // start coordinates, so the angle is measured from that moment on.
                this.secondPointerId = event.getPointerId(event.getActionIndex());

                this.firstStartX = event.getX(event.findPointerIndex(this.firstPointerId));
                this.firstStartY = event.getY(event.findPointerIndex(this.firstPointerId));
                this.secondStartX = event.getX(event.findPointerIndex(this.secondPointerId));
                this.secondStartY = event.getY(event.findPointerIndex(this.secondPointerId));

                if (this.listener != null)
                    this.listener.onRotationStart(this);

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Only a tracked pointer lifting ends the rotation; when the first lifts, a pointer
                // that stays down becomes the first.
                int liftedId = event.getPointerId(event.getActionIndex());
                if (liftedId != this.firstPointerId && liftedId != this.secondPointerId)
                    break;
                if (liftedId == this.firstPointerId)
                    this.firstPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                // The second id is cleared in both cases, so moves stop updating until another
                // pointer goes down and sets new start points.
                this.secondPointerId = -1;

                if (this.listener != null)
                    this.listener.onRotationEnd(this);

                break;

            case MotionEvent.ACTION_MOVE:

                if (this.firstPointerId != -1 && this.secondPointerId != -1){

                    final float firstTempX, firstTempY, secondTempX, secondTempY;

                    firstTempX = event.getX(event.findPointerIndex(this.firstPointerId));
                    firstTempY = event.getY(event.findPointerIndex(this.firstPointerId));
                    secondTempX = event.getX(event.findPointerIndex(this.secondPointerId));
                    secondTempY = event.getY(event.findPointerIndex(this.secondPointerId));

                    // The start line and the current line are both measured from the first pointer
                    // towards the second, so only the change in their direction counts.
                    this.angle = computeAngle(this.secondStartX, this.secondStartY, this.firstStartX, this.firstStartY, secondTempX, secondTempY, firstTempX, firstTempY);

                    // The centre is the midpoint of the two current pointer positions.
                    this.centerX = secondTempX + (firstTempX - secondTempX)/2;
                    this.centerY = secondTempY + (firstTempY - secondTempY)/2;

                    if (this.listener != null)
                        this.listener.onRotationUpdate(this);

                }
                break;
        }

        // Returns true for every action, and GestureController ignores the result.
        return true;
    }

    public interface RotationListener {

        void onRotationStart(RotationDetector detector);

        void onRotationUpdate(RotationDetector detector);

        void onRotationEnd(RotationDetector detector);

    }




}
