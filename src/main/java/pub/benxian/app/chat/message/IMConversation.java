package pub.benxian.app.chat.message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A conversation is keyed by conversationId; its messages live in storage and in a
 * per-conversation cache held by the chat manager.
 */
public class IMConversation {
    private IMConversationType type;
    private String conversationId;
    private String userName;
    private int unreadMsgCount;
    private String extField;

    public IMConversation(String conversationId, IMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public enum IMConversationType{
        Chat,
        GroupChat,
        ChatRoom
    }

    public String conversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public IMConversationType getType() {
        return type;
    }

    public void setType(IMConversationType mType) {
        this.type = mType;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    /**
     * Resets the in-memory count before updateConversation so the stored row gets 0.
     */
    public void markAllMessageAsRead() {
        unreadMsgCount = 0;
        IMDataStorage.getInstance().markAllMessageAsReadForConversation(this.conversationId());
        IMDataStorage.getInstance().updateConversation(this);
    }

    public void markAllMessagesAsRead() {
        unreadMsgCount = 0;
        IMDataStorage.getInstance().markAllMessageAsReadForConversation(this.conversationId());
        IMDataStorage.getInstance().updateConversation(this);
    }

    public enum IMSearchDirection{
        UP,
        DOWN
    };

    /**
     Get amount of  messages already in database
     */
    public int getAllMsgCount() {
        return IMDataStorage.getInstance().allMessageCountForConversation(this.conversationId());
    }

    /**
     Load messages from db, searching upward from the given message
     @param startMessageId The start message id for load message
     @param count Amount of the number of message to be loaded
     @returns messages got
     */
    public List<IMMessage> loadMoreMsgFromDB(String startMessageId, int count) {
        return IMDataStorage.getInstance().getMessages(startMessageId, count, IMSearchDirection.UP, this.conversationId());
    }

    /**
     Search message from db
     @param timestamp Timestamp for search message from
     @param maxCount The max number of message get
     @param timestampDirection The search direction
     */
    public List<IMMessage>searchMsgFromDB(long timestamp, int maxCount, IMSearchDirection timestampDirection) {
        return IMDataStorage.getInstance().getMessagesBefore(timestamp, null, null, maxCount, timestampDirection, this.conversationId());
    }

    /**
     Load one message from db
     @param messageId Message id for get message from db
     @param strict Not used
     */
    public IMMessage getMessage(String messageId, boolean strict) {
        return IMDataStorage.getInstance().getMessageWithMessageIdForConversation(messageId, this.conversationId());
    }

    /**
     * The count never goes below 0, even when messageId was already read.
     */
    public void markMessageAsRead(String messageId) {
        if (unreadMsgCount > 0) {
            unreadMsgCount --;
        }
        IMDataStorage.getInstance().markMessageAsReadForConversation(messageId, this.conversationId());
    }

    /**
     * The cache is filled from storage only while it is empty. A cache holding a single inserted
     * message therefore skips the load.
     */
    public List<IMMessage>getAllMessages() {
        if (getCache().isEmpty()) {
            List<IMMessage> messages = IMDataStorage.getInstance().getMessages(Long.valueOf(0), 0, IMSearchDirection.DOWN, this.conversationId());
            getCache().addMessages(messages);
        }
        return getCache().getAllMessages();
    }

    public void removeMessage(String messageId) {
        IMDataStorage.getInstance().deleteMessageForConversation(messageId, this.conversationId());
        getCache().removeMessage(messageId);
    }

    public void removeAllMessage() {
        IMDataStorage.getInstance().deleteAllMessageForConversation(this.conversationId());
        getCache().clear();
    }

    /**
     * Returns null when neither the cache nor storage has messages.
     */
    public IMMessage getLastMessage() {
        if (getCache().isEmpty()) {
            getAllMessages();
        }
        return getCache().isEmpty() ? null : getCache().getLastMessage();
    }

    public IMMessage getLatestMessageFromOthers() {
        return IMDataStorage.getInstance().latestMessageFromOthers(this.conversationId());
    }

    /**
     * Unlike removeAllMessage, the cache is left as it is, so getAllMessages can still return the
     * deleted messages.
     */
    public void clearAllMessages() {
        IMDataStorage.getInstance().deleteAllMessageForConversation(this.conversationId());
    }

    /**
     * Returns the conversation id, not the userName field.
     */
    public String getUserName() {
        return conversationId();
    }

    public void clear(){}

    @Deprecated
    public List<IMMessage> loadMessages(List<String> msgIds){
        return null;
    }

    public void setExtField(String extField){
        this.extField = extField;
    }

    public String getExtField(){
        return extField;
    }

    public static IMConversationType msgType2ConversationType(IMMessage.ChatType chatType){
        if (chatType == IMMessage.ChatType.GroupChat) {
            return IMConversationType.GroupChat;
        }
        if (chatType == IMMessage.ChatType.ChatRoom) {
            return IMConversationType.ChatRoom;
        }
        return IMConversationType.Chat;
    }

    public boolean isGroup() {
        IMConversationType type = getType();
        return type == IMConversationType.GroupChat || type == IMConversationType.ChatRoom;
    }

    public void insertMessage(IMMessage message) {
        IMDataStorage.getInstance().saveMessage(message);
        getCache().addMessage(message);
    }

    public void appendMessage(IMMessage message) {
        IMDataStorage.getInstance().saveMessage(message);
        getCache().addMessage(message);
    }

    public boolean updateMessage(IMMessage message) {
        return IMDataStorage.getInstance().updateMessage(message);
    }

    public String getMessageAttachmentPath() {
        String imPath = IMDataStorage.Directory.getDataPath(IMClient.getInstance().getCurrentUser(), this.conversationId());
        return imPath;
    }

    /**
     * Looks up or creates the cache under the shared map's lock, so two conversations with the
     * same id share one cache.
     */
    MessageCache getCache() {
        synchronized (IMClient.getInstance().chatManager().caches) {
            MessageCache cache = IMClient.getInstance().chatManager().caches.get(conversationId());
            if (cache == null) {
                cache = new MessageCache();
            }
            IMClient.getInstance().chatManager().caches.put(conversationId(), cache);
            return cache;
        }
    }
    /**
     * Messages are ordered by message time. Two messages with the same time share one key, and the
     * later one replaces the first in sortedMessages.
     */
    static class MessageCache {
        TreeMap<Long, IMMessage> sortedMessages= new TreeMap<Long, IMMessage>(new MessageComparator());
        Map<String, IMMessage> messages = new HashMap<String, IMMessage>();
        Map<String, Long> idTimeMap = new HashMap<String, Long>();
        static class MessageComparator implements Comparator<Long> {
            public int compare(Long o1, Long o2) {
                // Compares by sign only, so the difference of two longs is never narrowed to int.
                long ret = (o1 - o2);
                if (ret > 0)
                    return 1;
                if (ret == 0)
                    return 0;
                return -1;
            }
        };

        final boolean sortByServerTime;
        MessageCache() {
            sortByServerTime = true;
        }
        public synchronized IMMessage getMessage(String messageId) {
            if (messageId == null || messageId.isEmpty())
                return null;
            return messages.get(messageId);
        }
        public synchronized void addMessages(List<IMMessage> newMessages) {
            for (IMMessage message: newMessages) {
                addMessage(message);
            }
        }

        /**
         * Skips null messages, times of 0 or -1, empty ids and CMD messages; none of these reach
         * the cache.
         */
        public synchronized void addMessage(IMMessage message) {
            if (message == null ||
                    message.getMsgTime() == 0 || message.getMsgTime() == -1 ||
                    message.getMessageId() == null || message.getMessageId().isEmpty() ||
                    message.getType() == IMMessage.Type.CMD) {
                return;
            }

            String messageId = message.getMessageId();
            long timestamp = message.getMsgTime();
            sortedMessages.put(timestamp, message);
            messages.put(messageId, message);
            idTimeMap.put(messageId, timestamp);
        }

        public synchronized void removeMessage(String messageId) {
            if (messageId == null || messageId.isEmpty())
                return;
            IMMessage msg = messages.get(messageId);
            if (msg == null)
                return;
            // idTimeMap gives the key to remove from sortedMessages without scanning the map.
            Long timestamp = idTimeMap.get(messageId);
            if (timestamp != null) {
                sortedMessages.remove(timestamp);
                idTimeMap.remove(messageId);
            }
            messages.remove(messageId);
        }

        /**
         * Returns a copy in ascending time order, so callers can change it without affecting the
         * cache.
         */
        public synchronized List<IMMessage> getAllMessages() {
            List<IMMessage> list = new ArrayList<IMMessage>();
            list.addAll(sortedMessages.values());
            return list;
        }

        public synchronized IMMessage getLastMessage() {
            if (sortedMessages.isEmpty())
                return null;
            return sortedMessages.lastEntry().getValue();
        }

        public synchronized void clear() {
            sortedMessages.clear();
            messages.clear();
            idTimeMap.clear();
        }

        public synchronized boolean isEmpty() {
            return sortedMessages.isEmpty();
        }
    }
}
