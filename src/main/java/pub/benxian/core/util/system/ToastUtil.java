package pub.benxian.core.util.system;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps one shared Toast so rapid calls replace its text instead of stacking new toasts.
 */
public class ToastUtil {
    protected static Toast toast = null;
    private static String oldMsg;
    private static long oneTime=0;
    private static long twoTime=0;

    public static void showToast(Context context, String s) {
        // The first call creates the toast with the application context of the given context, and
        // later calls reuse it even when a different context is passed.
        if(toast == null){
            toast = Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT);
            toast.show();
            oneTime = System.currentTimeMillis();
        }else{
            twoTime = System.currentTimeMillis();
            // A repeated identical message is shown again on the existing toast. A new message
            // replaces the text before showing.
            if(s.equals(oldMsg)){
                if(twoTime - oneTime > 0){
                    toast.show();
                }
            }else{
                oldMsg = s;
                toast.setText(s);
                toast.show();
            }
        }
        // Carries the latest time forward as the reference for the next call.
        oneTime=twoTime;
    }
    /**
     * Resolves the string resource first, then goes through the same reuse logic.
     */
    public static void showToast(Context context, int resId) {
        showToast(context,context.getString(resId));
    }
}
