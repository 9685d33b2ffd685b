/*
 * Compares the running Android API level with 14 and with 21; each check is true on that level and
 * above.
 */
package pub.benxian.app.chat.utils;

import android.os.Build;

/**
 * API level checks.
 */
public class Utils {
    public static boolean isSdk14() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isSdk21() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
