/*
 * Fills itself with one round dot view per page through init and paints the dots' backgrounds.
 * playBy repaints only the previously selected dot and the newly selected one, so the caller must
 * pass the old and new page positions.
 */
package pub.benxian.app.widget.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one a page; the current page's dot is white, the others grey.
 */
public class EmojiIndicatorView extends LinearLayout {

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void init(int count) {
        // Old dots are removed first, so calling init again with a new count never leaves dots
        // from an earlier count behind.
        removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Each dot is 6 dp square with 3 dp on each side, so dots sit 6 dp apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
            // The first dot starts out selected.
            paint(i, i == 0);
        }
    }

    public void playBy(int oldPosition, int newPosition) {
        paint(oldPosition, false);
        paint(newPosition, true);
    }

    private void paint(int position, boolean selected) {
        View dot = getChildAt(position);
        // getChildAt returns null for an index out of range, so a position with no dot is ignored.
        if (dot == null) return;
        // A new oval drawable is made on every paint instead of recolouring a shared one. Each dot
        // therefore keeps its own colour.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(selected ? Color.WHITE : Color.GRAY);
        dot.setBackground(shape);
    }
}
