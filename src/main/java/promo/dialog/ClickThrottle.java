package promo.dialog;

public class ClickThrottle {
    /**
     * Static and shared, so a tap accepted in one dialog also throttles taps in another.
     */
    public static long lastClickTime = 0;

    // True when called again within 500 ms of the last accepted tap.
    public static boolean isRapidTap() {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return true;
        }

        // Only an accepted tap restarts the 500 ms window; rejected taps leave it as it was.
        lastClickTime = System.currentTimeMillis();
        return false;
    }
}
