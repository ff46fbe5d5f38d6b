/*
 * Picks which icon bitmap IconOverlay draws and hit-tests.
 */
package app.crop.model;

public enum EditMode {
    CUT,
    ERASE
}
