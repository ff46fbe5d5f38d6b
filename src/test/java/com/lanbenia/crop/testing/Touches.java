package com.lanbenia.crop.testing;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger gestures on a view, as a user makes them.
 */
public class Touches {

    /** Drags one finger through the points, from down at the first to up at the last. */
    public static void drag(View view, float[][] points) {
        // points needs at least one entry. Events are 50 ms apart: with three points, the moves
        // come at +50 and +100 and the up at +150.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50L, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + points.length * 50L, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /**
     * Two fingers land on (x, y) and 100 pixels right of it; the first lifts, a third lands on
     * (x, y) and turns a quarter about the second.
     */
    public static void firstOfTwoLiftsAndAThirdTurns(View view, float x, float y) {
        // second encodes pointer index 1 into the action. A plain up acts on index 0.
        int down = MotionEvent.ACTION_POINTER_DOWN, up = MotionEvent.ACTION_POINTER_UP, second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long time = SystemClock.uptimeMillis();
        float[] first = {x, y}, other = {x + 100, y}, turned = {x + 100, y + 100};
        send(view, time, MotionEvent.ACTION_DOWN, new int[]{0}, first);
        send(view, time, down | second, new int[]{0, 1}, first, other);
        // Pointer id 0 lifts. The event still lists both fingers, as Android does for a pointer
        // going up.
        send(view, time, up, new int[]{0, 1}, first, other);
        // The new finger takes id 2 at index 1, and id 1 now sits at index 0.
        send(view, time, down | second, new int[]{1, 2}, other, first);
        // Around (x+100, y), the offset turns from (-100, 0) to (0, 100), which is a quarter turn.
        send(view, time, MotionEvent.ACTION_MOVE, new int[]{1, 2}, other, turned);
        send(view, time, up | second, new int[]{1, 2}, other, turned);
        // Only id 1 remains, so its lift ends the gesture.
        send(view, time, MotionEvent.ACTION_UP, new int[]{1}, other);
    }

    private static void send(View view, long downTime, int action, int[] ids, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, ids.length,
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** A tap a user makes after a pause: the screens drop taps closer than half a second apart. */
    public static void tap(View view) throws InterruptedException {
        // 550 ms leaves a 50 ms margin over the half second the screens require.
        Thread.sleep(550);
        view.performClick();
    }

    /** An outline around the middle of the view, half-size 60 pixels. */
    public static float[][] squareAroundCentre(View view) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // The outline returns to 5 pixels below its start and does not close exactly. In a 200x200
        // view it runs from (40,40) to (40,45). Views under 120 pixels put points outside.
        return new float[][]{{cx - 60, cy - 60}, {cx + 60, cy - 60}, {cx + 60, cy + 60}, {cx - 60, cy + 60}, {cx - 60, cy - 55}};
    }
}
