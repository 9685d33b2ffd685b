/*
 * Builds the chat input bar in code: a row with a "+" button, a text field that takes the
 * remaining width and a send button, above a hidden container for extend menu items. Items are
 * registered first and turned into views only when init runs, so an item registered after init
 * appears only once init is called again. The send button passes non-empty text to the
 * ChatInputMenuListener.
 */
package pub.benxian.app.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.chat.module.EaseEmojicon;

/**
 * The chat input bar: a text field, a "+" key that opens the extend menu of registered items,
 * and a send key that hands the text to the listener and clears the field.
 */
public class EaseChatInputMenu extends LinearLayout {

    /**
     * Each entry is {name string resource, top drawable resource, item id, click listener}, kept
     * in registration order; init reads them by these positions and casts.
     */
    private final List<Object[]> items = new ArrayList<>();
    private final EditText editText;
    private final LinearLayout extendMenuContainer;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button more = new Button(context);
        more.setText("+");
        editText = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        bar.addView(more);
        // Width 0 with weight 1 makes the field fill the space left between the two buttons.
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        extendMenuContainer = new LinearLayout(context);
        extendMenuContainer.setVisibility(GONE);
        addView(extendMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "+" button toggles the container between VISIBLE and GONE, while
                // hideExtendMenuContainer only hides it.
                extendMenuContainer.setVisibility(extendMenuContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // With no listener set, the text stays in the field instead of being cleared and
                // lost.
                if (TextUtils.isEmpty(content) || listener == null) return;
                // The field is cleared before the callback, so a listener that reads the field
                // finds it empty.
                editText.setText("");
                listener.onSendMessage(content);
            }
        });
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        items.add(new Object[]{nameRes, drawableRes, itemId, listener});
    }

    /** Builds the extend menu from the registered items. */
    public void init(List<?> emojiconGroupList) {
        // Removing the old views first lets init run again without showing each item twice.
        extendMenuContainer.removeAllViews();
        for (final Object[] item : items) {
            TextView view = new TextView(getContext());
            // The boxed id selects setText(int), so the entry must hold a string resource id, not
            // text.
            view.setText((Integer) item[0]);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) item[1], 0, 0);
            view.setPadding(24, 24, 24, 24);
            // Each view's click hands the registered item id and the clicked view to that item's
            // own listener.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EaseChatExtendMenu.EaseChatExtendMenuItemClickListener) item[3]).onClick((Integer) item[2], v);
                }
            });
            extendMenuContainer.addView(view);
        }
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void hideExtendMenuContainer() {
        extendMenuContainer.setVisibility(GONE);
    }

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onBigExpressionClicked(EaseEmojicon emojicon);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }
}
