/*
 * Stores chat messages, conversations and a blacklist of user ids in a local database through one
 * shared IMDBHelper, and builds the paths that stored files use. initDB must run before the
 * database methods. Until then, or after closeDB, the methods that reach the database return
 * false, null or an empty result. getMessageDBValue flattens a message into column/value pairs and
 * packs its body and ext into one JSON string, and messageWithCursor rebuilds an IMMessage from a
 * row using the same column names. Enum values are stored as ordinals, so reordering Status,
 * Direct, the conversation types or the download statuses changes the meaning of rows already
 * saved.
 */
package pub.benxian.app.chat.message;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.benxian.app.chat.utils.IMLog;

/**
 * The eagerly created singleton is shared by all callers, so an initDB call from any caller
 * switches the database for every other caller too.
 */
public class IMDataStorage {

    /**
     * Relative folder name. It starts the remote URLs built below, and Directory places it under
     * external storage.
     */
    public final static String imBasePath = "im";
    private static IMDataStorage dataStorage = new IMDataStorage();

    public static String assetBaseURL = "http://assets.example/";

    /**
     * Prepended to the name given to initDB, so the name "user1" opens the database
     * "com.wnsd.im.user1".
     */
    private final String dbPrefix = "com.wnsd.im.";
    private Context context;
    private IMDBHelper dbHelper; 

    private IMDataStorage() {

    }

    public static IMDataStorage getInstance() {
        return dataStorage;
    }

    /**
     * Opens the database for dbName and returns false only when context is null. In that case the
     * stored context becomes null but any previously opened helper stays in place.
     */
    boolean initDB(Context context, String dbName) {
        this.context = context;
        if (this.context == null)
            return false;
        // Closing the old helper first lets initDB be called again to switch databases without
        // leaving the previous one open.
        if (dbHelper != null)
            dbHelper.close();

        dbHelper = new IMDBHelper(this.context, dbPrefix + dbName);

        return true;
    }

    void closeDB() {
        // The helper is closed and dropped; every other method then returns its empty or
        // false result.
        if (dbHelper != null)
            dbHelper.close();
        dbHelper = null;
    }

    public static class Directory {
        /**
         * Both Directory paths are fixed when the class is first loaded. Its imBasePath shadows
         * the outer field and is absolute, while IMDataStorage.imBasePath stays relative.
         */
        public static String SDCARD = Environment.getExternalStorageDirectory().toString();
        public static String imBasePath = SDCARD + File.separator + IMDataStorage.imBasePath;

        /**
         * For example, getDataPath("voice", "a.amr") gives SDCARD/im/voice/a.amr.
         */
        public static String getDataPath(String subName, String after) {
            return imBasePath + File.separator + subName + File.separator + after;
        }
    }

    /**
     * Builds a path of the form im/<day>/<timestamp><random>[.ext]. With t = 90061000 and r = 42,
     * t % 86400000 is 3661000, so days = 86400000 / 1000 = 86400. The result is
     * "im/86400/90061000000042.jpg" for extension "jpg", or the same path with no suffix when
     * extension is null.
     */
    public String generateRemoteRelativeURL(String extension) {
        long t = IMSessionManager.getInstance().getCurrentTimeStamp();
        // start of the current day, in seconds
        long days = (t - t % (3600L * 24 * 1000)) / 1000;
        // r lies in 0..999999, and %06d pads it to six digits so the random part always has the
        // same length.
        int r = (int) (Math.random() * 1000000);
        return imBasePath + File.separator
                + String.format("%d", days) + File.separator
                + String.format("%d%06d", t, r)
                + (extension != null ? ("." + extension) : "");
    }

    public String generateRemoteRelativeURL() {
        return generateRemoteRelativeURL(null);
    }

    /**
     * Reverses getMessageDBValue. It reads each column by name into a new IMMessage, then parses
     * msgbody, which holds {"body": {...}, "ext": {...}}. The body class is picked from
     * msg.getType().
     */
    IMMessage messageWithCursor(IMDBHelper.DBCursor cursor) {
        IMMessage msg = new IMMessage();

        msg.setMessageId(cursor.getString("msg_id"));
        msg.setConversationId(cursor.getString("conversation_id"));
        msg.setTo(cursor.getString("msg_to"));
        msg.setFrom(cursor.getString("msg_from"));
        msg.setLocalTime(cursor.getLong("time"));
        // The status column holds an enum ordinal and is indexed straight into Status.values().
        msg.setStatus(IMMessage.Status.values()[cursor.getInt("status")]);

        msg.setRead(cursor.getBoolean("isread"));
        msg.setAcked(cursor.getBoolean("isacked"));
        msg.setListened(cursor.getBoolean("islistened"));
        msg.setChatTypeReal(cursor.getInt("msgtype"));
        msg.setBodyTypeReal(cursor.getInt("bodytype"));
        msg.setMsgTime(cursor.getLong("timestamp"));

        int direction = cursor.getInt("direction");
        // An ordinal past the end of Direct is skipped, which leaves the message's default
        // direction.
        if (direction < IMMessage.Direct.values().length)
            msg.setDirect(IMMessage.Direct.values()[direction]);

        /*
          Message Body and Extension
         */
        String body = cursor.getString("msgbody");
        IMMessageBody msgBody = null;
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject bodyJson = jsonObject.getJSONObject("body");

            // If no case matches, msgBody stays null, no body JSON is read, and null is what
            // reaches addBody.
            switch (msg.getType()) {
                case TXT:
                    msgBody = new IMTextMessageBody();
                    break;
                case IMAGE:
                    msgBody = new IMImageMessageBody();
                    break;
                case VIDEO:
                    msgBody = new IMVideoMessageBody();
                    break;
                case LOCATION:
                    msgBody = new IMLocationMessageBody();
                    break;
                case VOICE:
                    msgBody = new IMVoiceMessageBody();
                    break;
                case FILE:
                    msgBody = new IMFileMessageBody();
                    break;
                case CMD:
                    msgBody = new IMCmdMessageBody();
                    break;
            }
            if (msgBody != null) {
                msgBody.initFromJSON(bodyJson);

                if (msgBody instanceof IMFileMessageBody) {
                    IMFileMessageBody fileBody = (IMFileMessageBody) msgBody;
                    // Download states are saved inside the body JSON as ordinals by
                    // getMessageDBValue. Missing keys or out-of-range ordinals leave the body's
                    // own defaults.
                    if (bodyJson.has("downloadStatus")) {
                        int downloadStatus = bodyJson.getInt("downloadStatus");
                        if (downloadStatus < IMFileMessageBody.IMDownloadStatus.values().length)
                            fileBody.setDownloadStatus(IMFileMessageBody.IMDownloadStatus.values()[downloadStatus]);
                    }

                    if (msgBody instanceof IMFileThumbnailMessageBody) {
                        IMFileThumbnailMessageBody thumbnailBody = (IMFileThumbnailMessageBody) msgBody;
                        if (bodyJson.has("thumbnailDownloadStatus")) {
                            int thumbnailDownloadStatus = bodyJson.getInt("thumbnailDownloadStatus");
                            if (thumbnailDownloadStatus < IMFileMessageBody.IMDownloadStatus.values().length)
                                thumbnailBody.setThumbnailDownloadStatus(IMFileMessageBody.IMDownloadStatus.values()[thumbnailDownloadStatus]);
                        }
                    }
                }
            }

            // ext is optional because getMessageDBValue drops the key when the message has no ext.
            if (jsonObject.has("ext")) {
                msg.setExt(jsonObject.getJSONObject("ext"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        msg.addBody(msgBody);

        return msg;
    }

    /**
     * Builds the column/value list used by both saveMessage and updateMessage. Booleans become 1
     * or 0, enums become ordinals, and the body plus ext become the msgbody JSON string.
     */
    List<IMDBHelper.DBValue> getMessageDBValue(IMMessage msg) {
        List<IMDBHelper.DBValue> items = new ArrayList<>();
        items.add(new IMDBHelper.DBValue("time", msg.localTime()));
        items.add(new IMDBHelper.DBValue("direction", msg.direct().ordinal()));
        items.add(new IMDBHelper.DBValue("conversation_id", msg.getConversationId()));

        items.add(new IMDBHelper.DBValue("status", msg.status().ordinal()));
        items.add(new IMDBHelper.DBValue("isread", msg.isRead() ? 1 : 0));
        items.add(new IMDBHelper.DBValue("isacked", msg.isAcked() ? 1 : 0));
        items.add(new IMDBHelper.DBValue("isdelivered", msg.isDelivered() ? 1 : 0));
        items.add(new IMDBHelper.DBValue("islistened", msg.isListened() ? 1 : 0));

        items.add(new IMDBHelper.DBValue("msgtype", msg.getChatTypeReal()));
        items.add(new IMDBHelper.DBValue("bodytype", msg.getBodyTypeReal()));
        items.add(new IMDBHelper.DBValue("timestamp", msg.getMsgTime()));

        items.add(new IMDBHelper.DBValue("msg_id", msg.getMessageId()));
        items.add(new IMDBHelper.DBValue("msg_from", msg.getFrom()));
        items.add(new IMDBHelper.DBValue("msg_to", msg.getTo()));

        try {
            JSONObject all = new JSONObject();
            // msg must carry a body, because getBody() is dereferenced directly and only
            // JSONException is caught.
            JSONObject bodyJson = msg.getBody().toJSON();
            if (msg.getBody() instanceof IMFileMessageBody) {
                IMFileMessageBody fileBody = (IMFileMessageBody) msg.getBody();
                bodyJson.put("downloadStatus", fileBody.downloadStatus().ordinal());
                if (fileBody instanceof IMFileThumbnailMessageBody) {
                    IMFileThumbnailMessageBody thumbnailBody = (IMFileThumbnailMessageBody) fileBody;
                    bodyJson.put("thumbnailDownloadStatus", thumbnailBody.thumbnailDownloadStatus().ordinal());
                }
            }
            all.put("body", bodyJson);
            // With org.json, putting a null value removes the key, so a message without ext is
            // stored with no "ext" entry.
            all.put("ext", msg.getExt());
            String jsonStr = all.toString();
            items.add(new IMDBHelper.DBValue("msgbody", jsonStr));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Inserts one row into the message table from getMessageDBValue.
     */
    boolean saveMessage(IMMessage msg) {
        if (dbHelper == null) {
            return false;
        }

        List<IMDBHelper.DBValue> items = getMessageDBValue(msg);

        return dbHelper.execInsert("message", items);
    }

    /**
     * Rewrites every column of the row or rows whose msg_id matches, including msg_id itself with
     * the same value.
     */
    boolean updateMessage(IMMessage msg) {
        if (dbHelper == null)
            return false;

        List<IMDBHelper.DBValue> items = getMessageDBValue(msg);

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("msg_id", msg.getMessageId()));

        return dbHelper.execUpdate("message", wheres, items);
    }

    /**
     * Moves every stored message still marked INPROGRESS to FAIL. Both ordinals are inlined into
     * the SQL text.
     */
    boolean updateAllDeliveringMessageToFail() {
        if (dbHelper == null)
            return false;

        return dbHelper.execSQL("update message set status = " + IMMessage.Status.FAIL.ordinal() + " where status = " + IMMessage.Status.INPROGRESS.ordinal());
    }

    boolean updateMessageId(String localID, String msgId) {
        if (dbHelper == null)
            return false;
        if (localID == null || msgId == null)
            return false;

        // The order matches the placeholders: the new id fills "set msg_id = ?" and the local id
        // fills "where msg_id = ?".
        String[] args = new String[]{msgId, localID};
        return dbHelper.execSQL("update message set msg_id = ? where msg_id = ?", args);
    }

    /**
     * Removes every message row of one conversation. deleteConversation also calls this when asked
     * to drop messages.
     */
    boolean deleteAllMessageForConversation(String conversationId) {
        if (dbHelper == null)
            return false;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));

        return dbHelper.execDelete("message", wheres);
    }

    /**
     * A row is deleted only when both the conversation id and the message id match.
     */
    boolean deleteMessageForConversation(String msgId, String conversationId) {
        if (dbHelper == null)
            return false;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));
        wheres.add(new IMDBHelper.DBValue("msg_id", msgId));

        return dbHelper.execDelete("message", wheres);
    }

    /**
     * Sets isread = 1 only on the row matching both ids. The conversation's unread_count is a
     * separate column and is not touched here.
     */
    boolean markMessageAsReadForConversation(String msgId, String conversationId) {
        if (dbHelper == null)
            return false;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));
        wheres.add(new IMDBHelper.DBValue("msg_id", msgId));

        List<IMDBHelper.DBValue> items = new ArrayList<>();
        items.add(new IMDBHelper.DBValue("isread", 1));

        return dbHelper.execUpdate("message", wheres, items);
    }

    /**
     * Sets isread = 1 on every row of the conversation.
     */
    boolean markAllMessageAsReadForConversation(String conversationId) {
        if (dbHelper == null)
            return false;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));

        List<IMDBHelper.DBValue> items = new ArrayList<>();
        items.add(new IMDBHelper.DBValue("isread", 1));

        return dbHelper.execUpdate("message", wheres, items);
    }

    IMMessage getMessageWithMessageIdForConversation(String messageId, String conversationId) {
        if (dbHelper == null)
            return null;

        IMMessage msg = null;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        // The lookup filters on msg_id alone; conversationId is not part of the filter.
        wheres.add(new IMDBHelper.DBValue("msg_id", messageId));

        IMDBHelper.DBCursor cursor = dbHelper.execQuery("message", wheres, null, 1);

        if (cursor.moveToNext()) {
            msg = messageWithCursor(cursor);
        }

        cursor.close();

        return msg;
    }

    /**
     * Pages messages around an anchor message. DOWN returns up to count messages with a larger
     * timestamp, oldest first. UP returns up to count messages with a smaller timestamp, newest
     * first.
     */
    List<IMMessage> getMessages(String messageId, int count, IMConversation.IMSearchDirection direction, String conversationId) {
        List<IMMessage> messages = new ArrayList<>();
        if (dbHelper == null)
            return messages;

        long timeStamp = 0;
        if (direction == IMConversation.IMSearchDirection.UP) {
            // UP with no anchor starts from a point past now, so the default bound covers
            // everything stored.
            timeStamp = IMSessionManager.getInstance().getCurrentTimeStamp() + 3600L * 24;
        }

        if (messageId != null) {
            IMMessage anchorMessage = getMessageWithMessageIdForConversation(messageId, conversationId);
            // If the anchor is not stored, the default bound is kept; for DOWN that is 0, and "> 0"
            // matches every row.
            if (anchorMessage != null)
                timeStamp = anchorMessage.getMsgTime();
        }

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));
        // The strict comparison leaves the anchor out. With an anchor at timestamp 500, DOWN
        // matches 501 and up, and UP matches 499 and below.
        wheres.add(new IMDBHelper.DBValue("timestamp", direction == IMConversation.IMSearchDirection.DOWN ? ">" : "<", timeStamp));

        IMDBHelper.DBCursor cursor = dbHelper.execQuery("message", wheres,
                null, "timestamp", direction == IMConversation.IMSearchDirection.DOWN ? "asc" : "desc", 0, count);
        while (cursor.moveToNext()) {
            messages.add(messageWithCursor(cursor));
        }

        cursor.close();

        for (IMMessage msg : messages) {
            IMLog.d("IMDataStorage", "id:" + msg.getMessageId() + " timestamp:" + msg.getMsgTime() + " localtime:" + msg.localTime());
        }

        return messages;
    }

    /**
     * Same paging as the anchor-based overload, but the bound is given directly. timeStamp must
     * not be null because it is unboxed.
     */
    List<IMMessage> getMessages(Long timeStamp, int count, IMConversation.IMSearchDirection direction, String conversationId) {
        List<IMMessage> messages = new ArrayList<>();
        if (dbHelper == null)
            return messages;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));
        wheres.add(new IMDBHelper.DBValue("timestamp", direction == IMConversation.IMSearchDirection.DOWN ? ">" : "<", timeStamp.longValue()));

        IMDBHelper.DBCursor cursor = dbHelper.execQuery("message", wheres,
                null, "timestamp", direction == IMConversation.IMSearchDirection.DOWN ? "asc" : "desc", 0, count);

        while (cursor.moveToNext()) {
            messages.add(messageWithCursor(cursor));
        }

        cursor.close();

        for (IMMessage msg : messages) {
            IMLog.d("IMDataStorage", "id:" + msg.getMessageId() + " timestamp:" + msg.getMsgTime() + " localtime:" + msg.localTime());
        }

        return messages;
    }

    /**
     * The timestamp filter is always "<" here. direction only decides whether the matching rows
     * come back oldest or newest first.
     */
    List<IMMessage> getMessagesBefore(long timeStamp, String from, IMMessage.Type msgType, int count, IMConversation.IMSearchDirection direction, String conversationId) {
        List<IMMessage> messages = new ArrayList<>();
        if (dbHelper == null)
            return messages;

        // A timeStamp of 0 means no upper bound, and is replaced by a bound past the current time.
        if (timeStamp == 0)
            timeStamp = IMSessionManager.getInstance().getCurrentTimeStamp() + 3600L * 24;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));
        wheres.add(new IMDBHelper.DBValue("timestamp", "<", timeStamp));
        if (from != null)
            wheres.add(new IMDBHelper.DBValue("msg_from", from));
        // The bodytype column is compared with the Type ordinal of msgType. A null msgType or a
        // null from drops that filter.
        if (msgType != null)
            wheres.add(new IMDBHelper.DBValue("bodytype", msgType.ordinal()));
        IMDBHelper.DBCursor cursor = dbHelper.execQuery("message", wheres,
                null, "timestamp", direction == IMConversation.IMSearchDirection.DOWN ? "asc" : "desc", 0, count);
        while (cursor.moveToNext()) {
            messages.add(messageWithCursor(cursor));
        }

        cursor.close();

        return messages;
    }

    /**
     * Text search over one conversation before timeStamp, with the same 0-means-unbounded rule as
     * getMessagesBefore.
     */
    List<IMMessage> getMessagesContains(String content, long timeStamp, int count, String from, IMConversation.IMSearchDirection direction, String conversationId) {
        List<IMMessage> messages = new ArrayList<>();
        if (dbHelper == null)
            return messages;

        if (timeStamp == 0)
            timeStamp = IMSessionManager.getInstance().getCurrentTimeStamp() + 3600L * 24;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));
        wheres.add(new IMDBHelper.DBValue("timestamp", "<", timeStamp));
        // The like pattern runs over the whole stored JSON text, including the key names and ext.
        // With content "hi" the pattern is "%hi%".
        if (content != null)
            wheres.add(new IMDBHelper.DBValue("msgbody", "like", "%" + content + "%"));
        if (from != null)
            wheres.add(new IMDBHelper.DBValue("msg_from", from));
        IMDBHelper.DBCursor cursor = dbHelper.execQuery("message", wheres,
                null, "timestamp", direction == IMConversation.IMSearchDirection.DOWN ? "asc" : "desc", 0, count);
        while (cursor.moveToNext()) {
            messages.add(messageWithCursor(cursor));
        }

        cursor.close();

        return messages;
    }

    /**
     * Both ends are inclusive, so from = 100 and to = 200 match timestamps 100 through 200, newest
     * first, capped at count.
     */
    List<IMMessage> getMessageBetween(long from, long to, int count, String conversationId) {
        List<IMMessage> messages = new ArrayList<>();
        if (dbHelper == null)
            return messages;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));
        wheres.add(new IMDBHelper.DBValue("timestamp", "<=", to));
        wheres.add(new IMDBHelper.DBValue("timestamp", ">=", from));

        IMDBHelper.DBCursor cursor = dbHelper.execQuery("message", wheres,
                null, "timestamp", "desc", 0, count);
        while (cursor.moveToNext()) {
            messages.add(messageWithCursor(cursor));
        }

        cursor.close();

        return messages;
    }

    /**
     * Returns the row with the largest timestamp in the conversation, or null when the
     * conversation has none.
     */
    IMMessage latestMessage(String conversationId) {
        if (dbHelper == null)
            return null;
        IMMessage msg = null;
        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));
        IMDBHelper.DBCursor cursor = dbHelper.execQuery("message", wheres,
                null, "timestamp", "desc", 0, 1);
        if (cursor.moveToNext()) {
            msg = messageWithCursor(cursor);
        }
        cursor.close();

        return msg;
    }

    IMMessage latestMessageFromOthers(String conversationId) {
        if (dbHelper == null)
            return null;

        IMMessage msg = null;
        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));
        // Without a logged-in user name, the sender filter is left out and the result equals
        // latestMessage.
        if (IMSessionManager.getInstance().getLoginUserName() != null)
            wheres.add(new IMDBHelper.DBValue("msg_from", "!=", IMSessionManager.getInstance().getLoginUserName()));
        IMDBHelper.DBCursor cursor = dbHelper.execQuery("message", wheres,
                null, "timestamp", "desc", 0, 1);
        if (cursor.moveToNext()) {
            msg = messageWithCursor(cursor);
        }
        cursor.close();

        return msg;
    }

    /**
     * Inserts one conversation row, storing the type as an ordinal along with the current unread
     * count.
     */
    boolean saveConversation(IMConversation conversation) {
        if (dbHelper == null)
            return false;

        List<IMDBHelper.DBValue> items = new ArrayList<>();

        items.add(new IMDBHelper.DBValue("conversation_id", conversation.conversationId()));
        items.add(new IMDBHelper.DBValue("type", conversation.getType().ordinal()));
        items.add(new IMDBHelper.DBValue("unread_count", conversation.getUnreadMsgCount()));

        return dbHelper.execInsert("conversation", items);
    }

    /**
     * Updates type and unread count for the row with the same conversation id. The id itself is
     * never changed.
     */
    boolean updateConversation(IMConversation conversation) {
        if (dbHelper == null)
            return false;

        List<IMDBHelper.DBValue> items = new ArrayList<>();
        items.add(new IMDBHelper.DBValue("type", conversation.getType().ordinal()));
        items.add(new IMDBHelper.DBValue("unread_count", conversation.getUnreadMsgCount()));
        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversation.conversationId()));
        return dbHelper.execUpdate("conversation", wheres, items);
    }

    List<IMConversation> getAllConversations() {
        List<IMConversation> conversations = new ArrayList<>();
        if (dbHelper == null)
            return conversations;

        IMDBHelper.DBCursor cursor = dbHelper.execQuery("conversation", null, null);
        while (cursor.moveToNext()) {
            String conversationId = cursor.getString("conversation_id");
            int type = cursor.getInt("type");
            // An unknown type ordinal falls back to the first IMConversationType constant rather
            // than failing.
            if (type >= IMConversation.IMConversationType.values().length) {
                type = 0;
            }

            int unreadCount = cursor.getInt("unread_count");

            IMConversation conversation = new IMConversation(conversationId, IMConversation.IMConversationType.values()[type]);
            conversation.setUnreadMsgCount(unreadCount);
            conversations.add(conversation);
        }

        cursor.close();

        return conversations;
    }

    /**
     * Deletes the conversation row, and its messages only when that delete returned true and
     * deleteMessages is set. The result then comes from the message delete.
     */
    boolean deleteConversation(String conversationId, boolean deleteMessages) {
        if (dbHelper == null)
            return false;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("conversation_id", conversationId));
        boolean ret = dbHelper.execDelete("conversation", wheres);
        if (ret && deleteMessages)
            return deleteAllMessageForConversation(conversationId);

        return ret;
    }

    /**
     * Every conversation is attempted even after a failure. The result is true only if all
     * succeed, and true for an empty list.
     */
    boolean deleteConversations(List<IMConversation> conversations, boolean deleteMessages) {
        boolean ret = true;

        for (IMConversation conversation : conversations)
            ret &= deleteConversation(conversation.conversationId(), deleteMessages);

        return ret;
    }

    /**
     * Saves each conversation in turn with the same all-must-succeed result. An empty list gives
     * true.
     */
    boolean importConversations(List<IMConversation> conversations) {
        boolean ret = true;

        for (IMConversation conversation : conversations)
            ret &= saveConversation(conversation);

        return ret;
    }


    int allMessageCountForConversation(String conversationId) {
        int total = 0;
        if (dbHelper == null) {
            return total;
        }

        // quotes are doubled so the id stays a single SQL string literal
        String escapedId = String.valueOf(conversationId).replace("'", "''");
        IMDBHelper.DBCursor cursor = dbHelper.execQuery("select count(*) as total_count from message where conversation_id='" + escapedId + "'");
        if (cursor.moveToNext()) {
            total = cursor.getInt("total_count");
        }
        cursor.close();

        return total;
    }

    /*
        for black list
     */
    boolean addUserToBlackList(String username) {
        if (dbHelper == null)
            return false;
        // A null username is rejected before the insert. removeUserFromBlackList passes its
        // argument through without this check.
        if (username == null) {
            return false;
        }

        List<IMDBHelper.DBValue> items = new ArrayList<>();
        items.add(new IMDBHelper.DBValue("uid", username));

        return dbHelper.execInsert("blacklist", items);
    }

    /**
     * Deletes the blacklist rows whose uid matches.
     */
    boolean removeUserFromBlackList(String username) {
        if (dbHelper == null)
            return false;

        List<IMDBHelper.DBValue> wheres = new ArrayList<>();
        wheres.add(new IMDBHelper.DBValue("uid", username));

        return dbHelper.execDelete("blacklist", wheres);
    }

    /**
     * Reads every uid in the blacklist table into a new list, in the order the query returns them.
     */
    List<String> blackUserList() {
        List<String> ret = new ArrayList<>();
        if (dbHelper == null)
            return ret;

        IMDBHelper.DBCursor cursor = dbHelper.execQuery("select * from blacklist");
        while (cursor.moveToNext()) {
            ret.add(cursor.getString("uid"));
        }

        cursor.close();

        return ret;
    }
}
