package promo.dialog;

public final class DimenIds {
    public static final int first;
    public static final int second;
    public static final int third;

    static {
        first = 2131165498;
        second = 2131165499;
        third = 2131165500;
    }
}
