/*
 * Base class for the items EditEngine stores, draws and routes gestures to. Every default is a
 * no-op, false or an empty list. A subclass that overrides only draw is therefore painted, but it
 * is never found by findTouchedTool and adds no save actions. The selected flag is written by
 * EditEngine.selectTool and read by getSelectedTool. visible controls whether hit testing
 * considers the tool.
 */
package app.editor.element;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.drawing.source.ViewState;

import java.util.ArrayList;
import java.util.List;

public abstract class EditTool {
    public int alpha = 100;
    public boolean visible = true;
    public boolean selected = false;

    public abstract void draw(Canvas canvas, EditEngine editEngine, RenderTarget renderTarget, ViewState viewState);

    public void drawOverlay(Canvas canvas, EditEngine editEngine, RenderTarget renderTarget, ViewState viewState) {
    }

    /**
     * Returns a new empty list each call; EditEngine.getActions merges every tool's list in order.
     */
    public List<PendingAction> getActions() {
        return new ArrayList<>();
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void onDoubleTap(EditEngine editEngine, RenderTarget renderTarget) {
    }

    public void onTap(EditEngine editEngine, RenderTarget renderTarget) {
    }

    public void onLongPress(EditEngine editEngine, RenderTarget renderTarget) {
    }

    /**
     * Returning false here means findTouchedTool never picks this tool.
     */
    public boolean hitTest(float x, float y, EditEngine editEngine, RenderTarget renderTarget) {
        return false;
    }

    /**
     * EditEngine calls this only on the currently selected tool, before ordinary hit tests.
     */
    public boolean hitTestHandles(float x, float y, EditEngine editEngine, RenderTarget renderTarget) {
        return false;
    }

    public void onRotateEnd(EditEngine editEngine, RenderTarget renderTarget) {
    }

    public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY, EditEngine editEngine, RenderTarget renderTarget) {
        return false;
    }

    public void onTouchEnd(EditEngine editEngine, RenderTarget renderTarget) {
    }

    public void onScale(float focusX, float focusY, float scaleFactor, EditEngine editEngine, RenderTarget renderTarget) {
    }

    public void onRotate(float centerX, float centerY, float angle, EditEngine editEngine, RenderTarget renderTarget) {
    }

    public void onRotateStart(EditEngine editEngine, RenderTarget renderTarget) {
    }

    /**
     * EditEngine.rescale passes 1 for both widths and the old and new scale as heights.
     */
    public void onSizeChanged(float oldWidth, float oldHeight, float newWidth, float newHeight) {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
