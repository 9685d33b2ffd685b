/*
 * A pager that ignores swipe gestures, so pages change only through code. The touch callbacks stay
 * unused while the flag is set.
 */
package pub.benxian.app.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScollViewPager extends ViewPager {
    /**
     * No setter appears here, so the flag stays true and swiping stays disabled.
     */
    private boolean noScroll = true;

    public NoScollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed, so no drag starts.
        if (noScroll) return false;
        else return super.onTouchEvent(ev);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views still receive their own touches.
        if (noScroll)return false;
        else return super.onInterceptTouchEvent(ev);

    }

}
