/*
 * Fixed drawable resource id shown while a preview image loads.
 */
package app.remotedata;

public final class DrawableResources {

    public static final int placeholder = 2131165465;
}
