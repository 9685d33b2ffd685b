/*
 * Static click throttles based on wall-clock milliseconds. The two methods keep separate
 * timestamps.
 */
package pub.benxian.app.widget.emoji;

public class NoFastClickUtils {
    private static long lastClickTime;
    private static int spaceTime = 2000;

    /**
     * True only if more than 2000 ms passed since the previous call. The time is stored on every
     * call, so steady taps keep returning false.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag;
        flag = (time - lastClickTime) > spaceTime;
        lastClickTime = time;
        return flag;
    }

    private static long lastTime;

    public static boolean getFastClickTime(int MIN_CLICK_DELAY_TIME) {
        long currentTime = System.currentTimeMillis();
        boolean flag;
        // The time is stored only when returning true, so the window counts from the last accepted
        // click.
        if ((currentTime - lastTime) > MIN_CLICK_DELAY_TIME) {
            lastTime = currentTime;
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
