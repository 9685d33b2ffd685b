package pub.benxian.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import pub.benxian.app.widget.viewpager.FixedViewPager;

/**
 * The album's pager of zoomable pictures: the same job as FixedViewPager.
 */
public class PhotoViewPager extends FixedViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
