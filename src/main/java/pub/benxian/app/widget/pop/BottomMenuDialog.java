/*
 * Collects item texts and their listeners through BottomMenuBuilder, then builds a vertical list
 * of rows when the dialog is created. The dialog window is transparent, full width, and sits at
 * the bottom. Each row calls its own listener and then dismisses the menu.
 */
package pub.benxian.app.widget.pop;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu at the bottom of the screen, one row an item; a tap runs the item's listener, if any, and
 * closes the menu.
 */
public class BottomMenuDialog extends DialogFragment {

    /**
     * These are parallel lists, kept the same length by addItem. Index i of texts belongs to index
     * i of listeners.
     */
    private final List<String> texts = new ArrayList<>();
    private final List<View.OnClickListener> listeners = new ArrayList<>();

    public void show(FragmentManager manager) {
        show(manager, "BottomMenuDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout menu = new LinearLayout(getActivity());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // Sizes are given in dp and multiplied by density to get pixels.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < texts.size(); i++) {
            // The listener may be null. That row then only closes the menu.
            final View.OnClickListener listener = listeners.get(i);
            TextView item = new TextView(getActivity());
            item.setText(texts.get(i));
            item.setTextSize(16);
            item.setTextColor(Color.parseColor("#333333"));
            item.setGravity(Gravity.CENTER);
            item.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
            // Every row after the first is pushed down 1 dp, so the grey menu background shows
            // between rows as a divider line.
            params.topMargin = i == 0 ? 0 : (int) density;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClick(v);
                    // dismiss runs after the listener, so the listener executes while the menu is
                    // still attached.
                    dismiss();
                }
            });
            menu.addView(item, params);
        }
        dialog.setContentView(menu);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the rows visible, with no default dialog
        // frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public static class BottomMenuBuilder {

        /**
         * The builder fills one dialog instance, and build returns that same instance each time it
         * is called.
         */
        private final BottomMenuDialog dialog = new BottomMenuDialog();

        public BottomMenuBuilder addItem(String text, View.OnClickListener listener) {
            dialog.texts.add(text);
            dialog.listeners.add(listener);
            return this;
        }

        public BottomMenuDialog build() {
            return dialog;
        }
    }
}
