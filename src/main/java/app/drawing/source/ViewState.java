/*
 * Holds one integer mode, which is zero when constructed.
 */
package app.drawing.source;

public class ViewState {

    public int mode;

    public ViewState() {
        mode = 0;
    }
}
