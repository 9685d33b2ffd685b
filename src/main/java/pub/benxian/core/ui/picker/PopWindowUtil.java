/*
 * Wraps the given view in a focusable popup that spans the activity's width and is as tall as the
 * view, and places it at the bottom edge over the activity's window. Each call to show builds a
 * new popup and returns it, so the caller keeps it to dismiss it later.
 */
package pub.benxian.core.ui.picker;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a view in a full-width popup at the bottom of the activity.
 */
public class PopWindowUtil {

    private final Activity activity;
    private final View content;

    public PopWindowUtil(Activity activity, View content) {
        this.activity = activity;
        this.content = content;
    }

    public PopupWindow show() {
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }
}
