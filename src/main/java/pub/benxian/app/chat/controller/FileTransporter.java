package pub.benxian.app.chat.controller;

import android.content.Context;

/**
 * Carries chat attachments; handed to the chat manager by ChattingUI.init.
 */
public class FileTransporter {
    private Context context;

    public FileTransporter(Context context) {
        this.context = context;
    }
}
