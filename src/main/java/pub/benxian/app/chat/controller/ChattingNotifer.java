/*
 * Keeps a context and the system NotificationManager, both fetched in init; the two stay null
 * until init is called.
 */
package pub.benxian.app.chat.controller;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 消息通知: the new-message notifier ChattingUI hands out.
 */
public class ChattingNotifer {
    private Context appContext;
    private NotificationManager notificationManager;

    public void init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
