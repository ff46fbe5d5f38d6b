package com.lanbenia.crop.testing;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger gestures on a view, as a user makes them.
 */
public class Touches {

    /** Drags one finger through the points, from down at the first to up at the last. */
    public static void drag(View view, float[][] points) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50L, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + points.length * 50L, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /** A tap a user makes after a pause: the screens drop taps closer than half a second apart. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(550);
        view.performClick();
    }

    /** An outline around the middle of the view, half-size 60 pixels. */
    public static float[][] squareAroundCentre(View view) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        return new float[][]{{cx - 60, cy - 60}, {cx + 60, cy - 60}, {cx + 60, cy + 60}, {cx - 60, cy + 60}, {cx - 60, cy - 55}};
    }
}
