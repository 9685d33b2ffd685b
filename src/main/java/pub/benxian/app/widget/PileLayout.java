/*
 * Measures every child as a square as tall as the layout, then lays the children left to right.
 * Each child starts two thirds of a width after the one before, so later children are drawn over
 * part of earlier ones. onMeasure and onLayout use the same two-thirds step, so the measured width
 * ends where the last child ends.
 */
package pub.benxian.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 已选约会人一层叠加layout: lays its children in one row, each overlapping the one before by a
 * third of its width.
 */
public class PileLayout extends ViewGroup {

    public PileLayout(Context context) {
        super(context);
    }

    public PileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no usable height (unspecified, or zero), the side falls back to 40 dp.
        int side = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || side == 0) {
            side = (int) (40 * getResources().getDisplayMetrics().density);
        }
        int childSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
            // For example, with a 90 px side and three children the width is 90 + 60 + 60 = 210.
            // With no children the width is 0.
            width += i == 0 ? side : side * 2 / 3;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            // Children land at 0, 60 and 120 in the example above. The last one ends at 210,
            // matching the measured width.
            left += child.getMeasuredWidth() * 2 / 3;
        }
    }
}
