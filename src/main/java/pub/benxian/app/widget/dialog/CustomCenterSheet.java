/*
 * Wraps a content view in a PopupWindow as large as the activity window, with a half-transparent
 * black background. show places it over the activity's decor view and fades in one chosen child,
 * which is usually the box. Each getInstance call builds a new sheet.
 */
package pub.benxian.app.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

/**
 * A popup filling the activity's window over a dimmed background, its box shown in the centre.
 */
public class CustomCenterSheet extends PopupWindow {

    private final Activity activity;
    private final View animatedChild;

    private CustomCenterSheet(Activity activity, View contentView, View animatedChild) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        this.animatedChild = animatedChild;
        // The #80000000 background is black at about half alpha. It dims whatever lies under the
        // full-window popup.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
    }

    public static CustomCenterSheet getInstance(Activity activity, View contentView, View animatedChild) {
        return new CustomCenterSheet(activity, contentView, animatedChild);
    }

    /** Shows the sheet centred over the activity's window. */
    public void show() {
        // The decor view is the anchor for the window token. Because the popup is MATCH_PARENT,
        // centring with zero offsets makes it cover the whole window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Only animatedChild fades in, using the platform's fade_in. The dimmed background appears
        // at once.
        animatedChild.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
    }
}
