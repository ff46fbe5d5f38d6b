package app.plugin;

import android.content.Context;

import app.drawing.source.BitmapSource;
import app.editor.element.PendingAction;

/**
 * Deferred action that asks the held bitmap source to prepare its scaled form once a Context is
 * available.
 */
public class AttachDelegate extends PendingAction {

    public BitmapSource delegate;

    public AttachDelegate(BitmapSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run(Context context) {
        delegate.ensureScaled(context);
    }

}
