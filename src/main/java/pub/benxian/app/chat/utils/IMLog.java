package pub.benxian.app.chat.utils;

import android.util.Log;

/**
 * Logger of the chat library: debug lines only in debug mode, errors always.
 */
public class IMLog {
    public static boolean debugMode = false;

    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
