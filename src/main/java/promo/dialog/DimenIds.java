/*
 * Holds three int constants, each assigned once in the static initializer below.
 */
package promo.dialog;

public final class DimenIds {
    public static final int avatarPlaceholder;
    public static final int planBackground;
    public static final int planBackgroundSelected;

    static {
        avatarPlaceholder = 2131165498;
        planBackground = 2131165499;
        planBackgroundSelected = 2131165500;
    }
}
