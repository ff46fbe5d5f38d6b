/*
 * Result of IconOverlay.hitTest: the overlay part a touch landed on.
 */
package app.crop.model;

public enum HitTarget {
    NONE,
    MOVE_ICON,
    ACTION_ICON,
    BOX
}
