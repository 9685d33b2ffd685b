/*
 * Collects the texts, two click listeners and a cancelable flag through chained setters. build
 * inflates core_dialog_builder into a new Dialog on each call, so one builder can make several
 * dialogs. Nothing is shown here; the caller shows the result.
 */
package pub.benxian.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import pub.benxian.app.R;

/**
 * A dialog with a title, a message and a confirm button; the cancel button shows only when
 * cancelText is given. Either button closes the dialog and then runs its listener.
 */
public class DialogBuilder {

    private final Context context;
    private String title;
    private String message;
    private String sureText;
    private String cancelText;
    private View.OnClickListener sureListener;
    private View.OnClickListener cancelListener;
    /**
     * Applies both to the back key and to touches outside the dialog; true unless changed.
     */
    private boolean cancelable = true;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder message(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder sureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public DialogBuilder cancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public DialogBuilder setSureOnClickListener(View.OnClickListener listener) {
        this.sureListener = listener;
        return this;
    }

    public DialogBuilder setCancelOnClickListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root's own layout parameters are ignored; setContentView
        // hands the view to the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.core_dialog_builder, null);
        ((TextView) view.findViewById(R.id.core_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.core_dialog_message)).setText(message);
        TextView sure = (TextView) view.findViewById(R.id.core_dialog_sure);
        // A null sureText keeps the layout's text on the confirm button, while a null title or
        // message is still set and shows empty.
        if (sureText != null) sure.setText(sureText);
        button(dialog, sure, sureListener);
        // The cancel view is shown and wired only when cancelText is set, so a cancel listener
        // given without a text is never used.
        if (cancelText != null) {
            TextView cancel = (TextView) view.findViewById(R.id.core_dialog_cancel);
            cancel.setText(cancelText);
            cancel.setVisibility(View.VISIBLE);
            button(dialog, cancel, cancelListener);
        }
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    private static void button(final Dialog dialog, View button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with the dialog already closed, and a
                // null listener still closes it.
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
    }
}
