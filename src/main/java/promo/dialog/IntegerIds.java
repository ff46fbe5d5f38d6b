package promo.dialog;

public final class IntegerIds {
    public static final int value;

    static {
        value = 2130903291;
    }
}
