/*
 * Stand-in for donkingliang's LabelsView (not served): shows the labels wrapped into rows (the
 * row layout of the flowlayout stand-in). Selection is single: a tap selects a label and drops
 * the previous one, a tap on the selected label clears it; setLabels clears the selection.
 */
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends FlowLayout {

    private final List<Integer> selected = new ArrayList<>();

    /**
     * XML attributes are passed on to the layout only. The library reads its own attributes (label
     * text colour and size, label background, padding, margins, select type) from them. Here every
     * label gets the fixed padding, margins and colours below, and selection is always single.
     */
    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabels(List<String> labels) {
        removeAllViews();
        selected.clear();
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView label = new TextView(getContext());
            label.setText(labels.get(i));
            label.setPadding(space * 2, space, space * 2, space);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean was = selected.contains(position);
                    selected.clear();
                    if (!was) selected.add(position);
                    showSelection();
                }
            });
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(space, space, space, space);
            addView(label, params);
        }
        showSelection();
    }

    public List<Integer> getSelectLabels() {
        return new ArrayList<>(selected);
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            boolean on = selected.contains(i);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(label.getPaddingTop() * 2);
            background.setColor(on ? Color.rgb(0xFF, 0x71, 0x71) : Color.rgb(0xEE, 0xEE, 0xEE));
            label.setBackground(background);
            label.setTextColor(on ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
        }
    }
}
