/*
 * Stacks one fixed-height text row per item inside a vertical scroll view, with offset blank rows
 * at each end, and measures itself to exactly offset*2+1 rows so the middle row marks the choice.
 * Scroll position and item index map one to one: a scrollY of index*itemHeight puts that item in
 * the middle row. Each scroll change that follows a touch reschedules settle, which snaps to the
 * nearest row and then reports it, so reports happen only after a touch. Call setOffset before
 * setItems, which builds the rows from it.
 */
package pub.benxian.core.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-column wheel: offset empty rows above and below the items, the middle row is the
 * selection. When the user's scroll comes to rest it snaps to a row and reports that row's
 * index in the list given to setItems.
 */
public class WheelView extends ScrollView {

    private final LinearLayout views;
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex;
    private boolean touched;
    private OnWheelViewListener onWheelViewListener;

    /**
     * Runs 100 ms after the last touch or scroll change. With a 40 dp row, a scrollY of 1.6 rows
     * rounds to index 2, so it smooth-scrolls to 2 rows and returns; that scroll's own changes
     * post it again, and the run that finds the view aligned reports index 2. The index is clamped
     * to the item range, and an empty list reports nothing.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            int index = Math.max(0, Math.min(items.size() - 1, Math.round(getScrollY() / (float) itemHeight)));
            if (getScrollY() != index * itemHeight) {
                smoothScrollTo(0, index * itemHeight);
                return;
            }
            // touched is cleared only here, so one touch gives one report.
            if (touched && !items.isEmpty()) {
                touched = false;
                selectedIndex = index;
                if (onWheelViewListener != null) onWheelViewListener.onSelected(index, items.get(index));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = list;
        views.removeAllViews();
        for (int i = 0; i < offset; i++) views.addView(row(""));
        for (String item : list) views.addView(row(item));
        for (int i = 0; i < offset; i++) views.addView(row(""));
        setSeletion(selectedIndex);
        requestLayout();
    }

    /** Starts the wheel on the row at position. */
    public void setSeletion(int position) {
        selectedIndex = position;
        // Posted so the scroll runs after layout, when the rows exist; selectedIndex is read at
        // run time, so the latest call wins.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, selectedIndex * itemHeight);
                paint();
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView row(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setSingleLine(true);
        tv.setText(text);
        return tv;
    }

    /** The row in the middle is dark, the others grey. */
    private void paint() {
        // Child index of the middle row, shifted by the blank rows: with offset 1 and scrollY 0 it
        // is child 1, the first item.
        int middle = Math.round(getScrollY() / (float) itemHeight) + offset;
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == middle ? Color.parseColor("#202020") : Color.parseColor("#BBBBBB"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch marks the coming positions as the user's, so onScrollChanged keeps
        // rescheduling settle through a fling.
        touched = true;
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(settle);
            postDelayed(settle, 100);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        paint();
        if (touched) {
            removeCallbacks(settle);
            postDelayed(settle, 100);
        }
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
