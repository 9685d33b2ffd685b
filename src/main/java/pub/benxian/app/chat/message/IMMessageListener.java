package pub.benxian.app.chat.message;

import java.util.List;

/**
 * Callbacks receive messages in batches. Command messages come through their own method.
 */
public interface IMMessageListener {
    /**
     * receive messages
     * @param messages
     */
    void onMessageReceived(List<IMMessage> messages);

    /**
     * receive command messages
     * @param messages
     */
    void onCmdMessageReceived(List<IMMessage> messages);

    /**
     * read ack received
     * @param messages
     */
    void onMessageRead(List<IMMessage> messages);

    /**
     * delivery ack received
     * @param messages
     */
    void onMessageDelivered(List<IMMessage> messages);

    /**
     *  the message was changed
     * @param message
     * @param change
     */
    void onMessageChanged(IMMessage message, Object change);
}
