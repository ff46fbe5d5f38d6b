package promo.dialog;

public final class StringIds {
    public static final int first;
    public static final int second;

    static {
        first = 2132017156;
        second = 2132017157;
    }
}
