/*
 * A deferred action that, when run, calls ensureScaled on its BitmapSource with the given Context.
 */
package app.plugin;

import android.content.Context;

import app.drawing.source.BitmapSource;
import app.editor.element.PendingAction;

public class AttachDelegate extends PendingAction {

    public BitmapSource source;

    public AttachDelegate(BitmapSource source) {
        this.source = source;
    }

    @Override
    public void run(Context context) {
        source.ensureScaled(context);
    }

}
