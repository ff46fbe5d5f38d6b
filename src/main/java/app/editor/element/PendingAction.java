/*
 * Deferred work that EditEngine collects from tools and runs with a Context.
 */
package app.editor.element;

import android.content.Context;

public abstract class PendingAction {
    public abstract void run(Context context);
}
