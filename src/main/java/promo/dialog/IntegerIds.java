/*
 * Holds one int constant, assigned once in the static initializer.
 */
package promo.dialog;

public final class IntegerIds {
    public static final int colorAccent;

    static {
        colorAccent = 2130903291;
    }
}
