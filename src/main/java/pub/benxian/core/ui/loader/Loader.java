package pub.benxian.core.ui.loader;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;

import pub.benxian.app.R;

/**
 * One app-wide loading dialog. showLoading replaces the one showing; stopLoading may be called at
 * any time, also when nothing shows.
 */
public class Loader {

    private static Dialog sDialog;

    public static void showLoading(Context context, Application application) {
        stopLoading();
        sDialog = new Dialog(context, R.style.LoaderDialog);
        sDialog.setContentView(R.layout.loader_layout);
        sDialog.setCancelable(false);
        sDialog.show();
    }

    public static void stopLoading() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }
}
