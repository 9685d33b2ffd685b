/*
 * Leaves a gap of space dp to the right of and below each item, and paints those gaps with one
 * colour. getItemOffsets reserves the gaps, and onDraw fills them for every visible child.
 */
package pub.benxian.app.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between grid cells, `space` dp wide, drawn in `color`.
 */
public class HomeDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final Paint paint = new Paint();

    public HomeDecoration(Context context, int space, int color) {
        // Converted to pixels once here and truncated. At a density of 3, a space of 1 gives 3 px,
        // but at 1.5 it gives 1 px.
        this.space = (int) (space * context.getResources().getDisplayMetrics().density);
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only right and bottom are offset. Left and top stay 0, so the first column and first row
        // touch the edges.
        outRect.set(0, 0, space, space);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // This right strip runs down to the bottom plus space, so it also covers the corner
            // where the two gaps meet.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + space, child.getBottom() + space, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + space, paint);
        }
    }
}
