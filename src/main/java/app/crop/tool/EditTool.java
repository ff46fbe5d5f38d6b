/*
 * Base tool whose gesture callbacks do nothing. hitTest returns false, so a tool that does not
 * override it claims no touch. CropTool and ImageTool override the callbacks they use.
 */
package app.crop.tool;

import android.view.MotionEvent;

public class EditTool {

    public boolean hitTest(float x, float y, ToolContext context) {
        return false;
    }

    public void onScale(float dx, float dy, float scale, ToolContext context) {
    }

    public void onRotate(float dx, float dy, float angle, ToolContext context) {
    }

    public void onMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, ToolContext context) {
    }

    public void onRotateStart(ToolContext context) {
    }

    public void onRotateEnd(ToolContext context) {
    }
}
