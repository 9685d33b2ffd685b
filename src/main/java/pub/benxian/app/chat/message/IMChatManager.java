package pub.benxian.app.chat.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.benxian.app.chat.controller.FileTransporter;

/**
 * Sends chat messages and hands received ones to the message listeners (on the socket client's
 * handler thread).
 */
public class IMChatManager {
    IMClient mClient;
    /**
     * Message caches by conversation id, filled by IMConversation; also the lock for them.
     */
    Map<String, IMConversation.MessageCache> caches = new HashMap<>();
    private List<IMMessageListener> messageListeners = Collections.synchronizedList(new ArrayList<IMMessageListener>());
    private FileTransporter fileTransporter;
    private int sendingCount;

    IMChatManager(IMClient client) {
        this.mClient = client;
    }

    public void setFileTransporter(FileTransporter transporter) {
        fileTransporter = transporter;
    }

    /**
     * Adding the same listener twice has no effect.
     */
    public void addMessageListener(IMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    /**
     * True while a sent message waits for the server's answer or for the socket.
     */
    public synchronized boolean hasSendingMessage() {
        return sendingCount > 0 || IMWebSocketClient.getInstance().hasSendingMessage();
    }

    /**
     * Sends as the logged-in user. The message's status callback gets onSuccess when the server
     * acknowledges it, otherwise onError with the answer's code (2 when not connected).
     */
    public void sendMessage(final IMMessage message) {
        message.setFrom(IMSessionManager.getInstance().getLoginUserName());
        message.setMsgTime(IMSessionManager.getInstance().getCurrentTimeStamp());
        message.setStatus(IMMessage.Status.INPROGRESS);
        if (message.getCallback() != null) {
            message.getCallback().makeItStrong();
        }
        synchronized (this) {
            sendingCount++;
        }
        IMWebSocketClient.getInstance().sendMessage(message, new IMWebSocketClient.IMMessageCallback() {
            @Override
            public void onResp(IMResponseMessage respMessage) {
                synchronized (IMChatManager.this) {
                    sendingCount--;
                }
                IMMessage.IMCallbackHolder callback = message.getCallback();
                if (respMessage.getRespCode() == 0) {
                    message.setStatus(IMMessage.Status.SUCCESS);
                    message.setAcked(true);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    message.setStatus(IMMessage.Status.FAIL);
                    message.setError(respMessage.getRespCode());
                    if (callback != null) {
                        callback.onError(respMessage.getRespCode(), null);
                    }
                }
            }
        });
    }

    /**
     * Command messages go to onCmdMessageReceived, all others to onMessageReceived.
     */
    void receiveMessage(IMMessage message) {
        List<IMMessage> messages = new ArrayList<>();
        messages.add(message);
        List<IMMessageListener> listeners;
        synchronized (messageListeners) {
            listeners = new ArrayList<>(messageListeners);
        }
        for (IMMessageListener listener : listeners) {
            if (message.getType() == IMMessage.Type.CMD) {
                listener.onCmdMessageReceived(messages);
            } else {
                listener.onMessageReceived(messages);
            }
        }
    }

    /**
     * Drops the cached messages of the user who logs out; the listeners stay for the next login.
     */
    void onLogout() {
        synchronized (caches) {
            caches.clear();
        }
    }
}
