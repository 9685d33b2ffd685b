package pub.benxian.app.chat.widget;

import android.view.View;

/**
 * The extend menu of the chat input bar (its items live in EaseChatInputMenu).
 */
public class EaseChatExtendMenu {

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }
}
