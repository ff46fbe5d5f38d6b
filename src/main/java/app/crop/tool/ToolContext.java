/*
 * Carries the view's width and height and the Android Context to the tools. Both sizes start at 0
 * until their setters run, and ImageTool.fitToView does nothing while either is 0.
 */
package app.crop.tool;

import android.content.Context;

public class ToolContext {
    public int width;
    public int height;

    public final Context context;

    public ToolContext(Context context) {
        this.context = context;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Context getContext() {
        return context;
    }
}
