/*
 * Static wrappers over android.util.Log that write messages under the tag "debug", or "debug" plus
 * a class name for the Context variant, at verbose, debug, info, warn or error level. Each method
 * does nothing unless the shared showLog flag is true. The variants taking a tag, class or object
 * do not use that name as the log tag; they put it in square brackets in front of the message. The
 * one-argument error method splits long text into several entries.
 */
package pub.benxian.core.util.log;

import android.content.Context;
import android.util.Log;

/**
 * Log工具类
 *
 */
public class LogUtils {

    /**
     * Checked on every call, so setting it to false at run time silences all methods here at once;
     * it is public and mutable.
     */
    public static boolean showLog = true;
    public static final String DEFAULT_TAG = "debug";

    public LogUtils() {
    }

    public static void v(String msg) {
        if(showLog) {
            Log.v("debug", String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if(showLog) {
            // The tag becomes a prefix: tag "Net" with msg "ok" logs "[Net]ok" under tag "debug",
            // and a null msg prints as "null".
            Log.v("debug", "[" + tag + "]" + msg);
        }
    }

    public static void d(String msg) {
        if(showLog) {
            Log.d("debug", String.valueOf(msg));
        }
    }
    public static void d(Context context, String msg) {
        if(showLog) {
            // The log tag here is "debug" joined to the context's simple class name, e.g.
            // "debugMainActivity", so these lines can be filtered apart from the rest.
            Log.d("debug"+context.getClass().getSimpleName(), String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if(showLog) {
            Log.i("debug", String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (showLog) {
            // Long messages are logged as 4000-character pieces, each its own entry: a
            // 9000-character message gives pieces 0–4000, 4000–8000 and 8000–9000.
            int maxLogSize = 4000;
            if (msg.length() > maxLogSize) {//分段输出
                for (int i = 0; i < msg.length(); i += maxLogSize) {
                    int end = i+maxLogSize;
                    // Only the last piece can run past the end, so there the substring stops at
                    // the message length.
                    if(end < msg.length())
                        Log.e("debug", msg.substring(i, end));
                    else
                        Log.e("debug", msg.substring(i, msg.length()));
                }
            }else{
                Log.e("debug", String.valueOf(msg));
            }
        }
    }

    public static void d(String tag, String msg) {
        if(showLog) {
            Log.d("debug", "[" + tag + "]" + msg);
        }
    }

    public static void i(String tag, String msg) {
        if(showLog) {
            Log.i("debug", "[" + tag + "]" + msg);
        }
    }

    public static void i(String tag, Object object) {
        if(showLog) {
            Log.i("debug", "["+tag+"]"+object);
        }
    }

    public static void w(String tag, String msg) {
        if(showLog) {
            Log.w("debug", "[" + tag + "]" + msg);
        }
    }

    public  static void w(String msg) {
        if(showLog) {
            Log.w("debug", String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if(showLog) {
            Log.e("debug", "[" + tag + "]" + msg);
        }
    }

    public static void d(Class clazz, String msg) {
        if(showLog) {
            Log.d("debug", "[" + clazz.getSimpleName() + "]" + msg);
        }
    }

    public static void d(Object clazz, String msg) {
        if(showLog) {
            Log.d("debug", "[" + clazz.getClass().getSimpleName() + "]" + msg);
        }
    }

    public static void i(Object clazz, String msg) {
        if(showLog) {
            Log.i("debug", "[" + clazz.getClass().getSimpleName() + "]" + msg);
        }
    }

    public static void e(Throwable t) {
        if(showLog) {
            // An empty message with the throwable makes Log print only its stack trace.
            Log.e("debug", "", t);
        }
    }

    public static void w(Throwable t) {
        if(showLog) {
            Log.w("debug", "", t);
        }
    }
}
