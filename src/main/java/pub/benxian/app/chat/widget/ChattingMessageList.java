package pub.benxian.app.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area of the chat screen that holds the list of letters.
 */
public class ChattingMessageList extends FrameLayout {

    public ChattingMessageList(Context context) {
        super(context);
    }

    public ChattingMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
