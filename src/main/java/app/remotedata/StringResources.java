/*
 * Fixed string resource ids for the loading dialog's cancelled and progress messages.
 */
package app.remotedata;

public final class StringResources {

    public static final int cancelledText = 2131820783;
    public static final int progressText = 2131820785;
}
