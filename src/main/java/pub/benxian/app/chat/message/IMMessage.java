/*
 * Models one chat message: a typed body, sender and receiver, direction, chat type, send status
 * and a JSON map of extension attributes. Static factories build outgoing messages, check that
 * source files exist, attach the body and copy media into a per-user, per-conversation data
 * directory that addBody resolves from the conversation id. toJSON and initFromJSON convert to and
 * from the wire form, choosing the body class from the nested type ordinal. Send progress and
 * results go through an IMCallbackHolder, which calls an internal callback and then a user
 * callback that is held weakly unless pinned.
 */
package pub.benxian.app.chat.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.benxian.app.chat.utils.FileUtils;
import pub.benxian.app.chat.utils.IMLog;
import pub.benxian.app.chat.utils.ImageUtils;

/**
 * message
 * carries a body, a direction, a status and extension attributes;
 * send progress and results are reported through the status callback
 */
public class IMMessage extends IMMessageBase implements IMJSONCodable , Parcelable {

    //
    // chat type
    //
    public enum ChatType {
        /**
         * Ordinals go out as the message's "type" field and come back through setChatTypeReal, so
         * these constants must keep their order.
         */
        Chat,
        GroupChat, // group chat
        ChatRoom; // chat room
    }

    //
    // message direction
    //
    public enum Direct {
        SEND,
        RECEIVE
    }

    //
    // message status
    //
    public enum Status {
        SUCCESS, // success
        FAIL, // fail
        INPROGRESS, // in progress
        CREATE; // init status
    }

    //
    // body Type
    //
    public enum Type {
        /**
         * Ordinals are the body's wire "type", from TXT = 0 to CMD = 6, and setBodyTypeReal maps
         * them back, so these constants must keep their order.
         */
        TXT,
        IMAGE,
        VIDEO,
        LOCATION,
        VOICE,
        FILE,
        CMD
    }
    private Type type;
    /**
     * Extension attributes; this stays null until an attribute setter or getExt creates it, and
     * toJSON leaves "ext" out while it is null.
     */
    private JSONObject ext;
    private Direct direct;
    private ChatType chatType;
    private String messageId;
    /**
     * Read only for group and chat room messages; single chats take the id from from or to
     * instead.
     */
    private String conversationId;
    private String from;
    private String to;
    private IMMessageBody body;
    /**
     * Created on demand by either callback setter; reads and writes go through this message's
     * monitor.
     */
    private IMCallbackHolder messageStatusCallBack;
    /**
     * Taken from the incoming "timestamp" when parsed; localTime instead records the moment this
     * copy was parsed.
     */
    private long msgTime;
    private Status status;
    private int progress;
    private int error;
    private boolean read;
    private long localTime;
    private boolean acked;
    private boolean listened;

    public IMMessage(Type aType) {
        type = aType;
    }
    public IMMessage() {
    }
    /**
     * A message whose direction was never set counts as received, which also makes
     * getConversationId use the sender for single chats.
     */
    public Direct direct() {
        if (direct == null)
            direct = Direct.RECEIVE;
        return direct;
    }

    public void setDirect(Direct aDirect) {
        direct = aDirect;
    }

    /**
     * An unset chat type reads as a single chat and is stored on that first read.
     */
    public IMMessage.ChatType getChatType() {
        if (chatType == null)
            chatType = ChatType.Chat;
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public IMMessageBody getBody() {
        return body;
    }

    /**
     * Example: a single-chat message from "bob" to "amy" yields "bob" when received and "amy" when
     * sent; a group message with an empty conversationId falls back to to, which is the group id.
     * For single chats the value passed to setConversationId is ignored.
     */
    public String getConversationId() {
        if (getChatType() == ChatType.Chat) { // if single chat
            if (direct() == Direct.RECEIVE) {
                return getFrom();
            } else {
                return getTo();
            }
        } else { // for group chat, conversation id is the group id
            if (conversationId == null || conversationId.length() == 0) {
                return getTo();
            } else {
                return conversationId;
            }

        }
    }

    public void setConversationId(String id) {
        conversationId = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String aFrom) {
        from = aFrom;
    }

    public long localTime() {
        return localTime;
    }

    public boolean isRead() {
        return  read;
    }
    public void setRead(boolean aRead) {
        read = aRead;
    }

    public void setLocalTime(long aTime) {
        localTime = aTime;
    }

    /**
     * Built once and cached: the session timestamp followed by the base id modulo 1000000, padded
     * to six digits. For example, timestamp 12345 with base id 42 gives "12345000042", and base id
     * 1234567 contributes "234567". The call also assigns a base id if none exists yet.
     */
    public String getMessageId() {
        if (messageId == null) {
            messageId = String.format("%d%06d", IMSessionManager.getInstance().getCurrentTimeStamp(), getMsgBaseId() % 1000000
            );
        }
        return messageId;
    }
    public void setMessageId(String anId) {
        messageId  = anId;
    }
    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * Null until set; status() returns the same field.
     */
    public Status getStatus() {
        return status;
    }
    public void setStatus(Status aStatus) {
        status = aStatus;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String aTo) {
        to = aTo;
    }

    /**
     * With no type given, the message reads as TXT, which matches the base body type.
     */
    public IMMessage.Type getType() {
        if (type == null)
            type = Type.TXT;
        return type;
    }
    public void setType(Type aType) {
        type = aType;
    }

    protected int getChatTypeReal() {
        return getChatType().ordinal();
    }
    /**
     * An index past the last ordinal falls back to ChatRoom: 1 gives GroupChat and 5 gives
     * ChatRoom.
     */
    protected void setChatTypeReal(int value) {
        ChatType type = ChatType.ChatRoom;
        if (value < ChatType.values().length) {
            type = ChatType.values()[value];
        }
        setChatType(type);
    }
    protected int getBodyTypeReal() {
        return getType().ordinal();
    }
    /**
     * Out-of-range values fall back to TXT: 4 gives VOICE and 9 gives TXT.
     */
    protected void setBodyTypeReal(int value) {
        Type t = Type.TXT;
        if (value  < Type.values().length) {
            t = Type.values()[value];
        }
        setType(t);
    }
    /**
     * Replaces the body and copies its type. For file bodies, the remote URL's path is appended to
     * the data directory of the logged-in user and of this conversation, and thumbnail bodies get
     * the same treatment for the thumbnail URL. to, direction and chat type must therefore be set
     * before this call. A local path is stored only when it stays inside that directory, and its
     * parent folders are created so that later copies can write there. A URL that fails to parse
     * is logged, and that path is left as it was.
     */
    public void addBody(IMMessageBody aBody) {
        body = aBody;
        setType(body.getType());
        if (aBody instanceof IMFileMessageBody) {
            IMFileMessageBody fBody = (IMFileMessageBody)aBody;
            URL url;
            String hz = IMDataStorage.Directory.getDataPath(IMSessionManager.getInstance().getLoginUserName(), getConversationId());

            try {
                url = new URL(fBody.getRemoteUrl());
                String file = localPathInside(hz, url);
                if (file != null) {
                    File f = new File(file);
                    if(!f.getParentFile().exists()){
                        f.getParentFile().mkdirs();
                    }
                    fBody.setFileLocalPath(file);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (fBody instanceof IMFileThumbnailMessageBody) {
                IMFileThumbnailMessageBody tBody = (IMFileThumbnailMessageBody)fBody;
                try {
                    url = new URL(tBody.getThumbnailUrl());
                    String file = localPathInside(hz, url);
                    if (file != null) {
                        tBody.setThumbnailFilePath(file);
                        File f = new File(file);
                        if(!f.getParentFile().exists()){
                            f.getParentFile().mkdirs();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Joins base and the URL path, then compares their canonical forms so that ".." segments
     * cannot lead outside base. Example: base "/data/u/c" with path "/a/b.jpg" returns
     * "/data/u/c/a/b.jpg", while path "/../../x" resolves to "/data/x" and yields null. The
     * returned path is the joined one, not the canonical one. An IOException during
     * canonicalisation also yields null.
     */
    private static String localPathInside(String base, URL url) {
        String path = base + url.getPath();
        try {
            String root = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/u/c2" from matching the root
            // "/data/u/c".
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            if (target.startsWith(prefix)) {
                return path;
            }
            IMLog.e("msg", "file path is outside the data directory");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Addresses the message to the logged-in user; the caller fills in the sender.
     */
    public static IMMessage createReceiveMessage(Type aType) {
        IMMessage msg = new IMMessage(aType);
        msg.setDirect(Direct.RECEIVE);
        msg.setTo(IMSessionManager.getInstance().currentUser.getUsername());
        return msg;
    }

    /**
     * Sets only type and direction; callers add the receiver and the body.
     */
    public static IMMessage createSendMessage(Type aType) {
        IMMessage msg = new IMMessage(aType);
        msg.setDirect(Direct.SEND);
        return msg;
    }
    //
    //create text send message
    public static IMMessage createTxtSendMessage(String content, String to) {
        System.out.println("create send message");
        if (IMClient.getInstance().getCurrentUser() == null) {
            IMSessionManager.getInstance().getLastLoginUser();
        }

        // Empty text is logged and rejected with a null result.
        if (content.length() > 0) {
            IMMessage message = IMMessage.createSendMessage(Type.TXT);
            IMTextMessageBody body = new IMTextMessageBody(content);
            message.addBody(body);
            //set receiver
            message.setTo(to);
            message.setConversationId(to);
            return message;
        }else{
            IMLog.e("msg", "text content size must be greater than 0");
        }
        return null;
    }

    /**
     * create a voice message to send
     * @param filePath      message local file path
     * @param length        the audio length
     * @param to            receiver side id
     * @return message      created message
     */
    public static IMMessage createVoiceSendMessage(String filePath, int length, String to) {

        // Returns null when the recording is missing; otherwise the recording is copied into the
        // body's local path after addBody has chosen that path.
        File file = new File(filePath);
        if (!file.exists()) {
            IMLog.e("msg", "voice file does not exsit");
            return null;
        }

        IMMessage message = IMMessage.createSendMessage(Type.VOICE);
        message.setConversationId(to);
        IMVoiceMessageBody body = new IMVoiceMessageBody(file, length);
        message.addBody(body);
        message.setTo(to);
        FileUtils.copyFile(filePath, body.getFileLocalPath(), true);
        return message;
    }
    /**
     * create an image file type message
     * @param filePath      local file path
     * @param isSendOriginalImage whether send original file
     * @param to            receiver side id
     * @return
     */
    public static IMMessage createImageSendMessage(String filePath, boolean isSendOriginalImage, String to) {
        // Only the image has to exist here, because the thumbnail is generated below.
        File file = new File(filePath);
        if (!file.exists()) {
            IMLog.e("msg", "image file or thumbnail file does not exsit");
            return null;
        }

        IMMessage message = IMMessage.createSendMessage(Type.IMAGE);
        message.setConversationId(to);
        // The receiver is set before addBody because the storage path comes from the conversation
        // id, which for an outgoing single chat is the receiver.
        message.setTo(to);
        // No thumbnail file is passed; the thumbnail path comes from addBody, and a thumbnail is
        // written there from the source image with size argument 300.
        IMImageMessageBody body = new IMImageMessageBody(file, null);
        body.setSendOriginalImage(isSendOriginalImage);
        message.addBody(body);

        //
        // create and copy thumbnail
        //
        ImageUtils.getThumbnailImageToPath(filePath, 300, new File(body.getThumbnailFilePath()));

        // When the original is sent, it is copied as is, as in the two-path overload below.
        if (!isSendOriginalImage) {
            // scale the image and copy
            FileUtils.copyFile(ImageUtils.getScaledImage(IMClient.getInstance().getContext(), filePath), body.getFileLocalPath(), true);
        }
        else {
            // copy original image
            FileUtils.copyFile(filePath, body.getFileLocalPath(), true);
        }
        return message;
    }

    /**
     * Variant that takes a ready-made thumbnail. Both files must exist, the image is copied either
     * unchanged or scaled depending on isSendOriginalImage, and the thumbnail is copied unchanged.
     */
    public static IMMessage createImageSendMessage(String imageFilePath, String thumbnailFilePath, boolean isSendOriginalImage, String to) {
        File imageFile = new File(imageFilePath);
        File thumbnailFile = new File(thumbnailFilePath);
        if (!imageFile.exists() || !thumbnailFile.exists()) {
            IMLog.e("msg", "image file or thumbnail file does not exsit");
            return null;
        }

        IMMessage message = IMMessage.createSendMessage(Type.IMAGE);
        message.setConversationId(to);
        message.setTo(to);
        IMImageMessageBody body = new IMImageMessageBody(imageFile, thumbnailFile);
        body.setSendOriginalImage(isSendOriginalImage);
        message.addBody(body);

        if (isSendOriginalImage) {
            // copy original image
            FileUtils.copyFile(imageFilePath, body.getFileLocalPath(), true);
        }
        else {
            FileUtils.copyFile(ImageUtils.getScaledImage(IMClient.getInstance().getContext(), imageFilePath), body.getFileLocalPath(), true);
        }
        // The thumbnail goes to the path addBody derived from the body's thumbnail URL.
        FileUtils.copyFile(thumbnailFilePath, body.getThumbnailFilePath(), true);
        return message;
    }

    /**
     * create a video file type message to send
     * @param filePath      video local file paht
     * @param thumbFilePath video's thumbnail file local path
     * @param length        video length
     * @param to            receiver side id
     * @return
     */
    public static IMMessage createVideoSendMessage(String filePath, String thumbFilePath, int length, String to) {
        // Both the video and its thumbnail must exist; file.length() gives the body's size in
        // bytes.
        File file = new File(filePath);
        File thumb = new File(thumbFilePath);
        if (!file.exists() || !thumb.exists()) {
            IMLog.e("msg", "video file or thumbnail file does not exist");
            return  null;
        }

        IMMessage message = IMMessage.createSendMessage(Type.VIDEO);
        message.setConversationId(to);
        message.setTo(to);
        IMVideoMessageBody body = new IMVideoMessageBody(file, thumb, length, file.length());
        message.addBody(body);
        // Both copies target the paths that addBody set, inside the conversation's data directory.
        FileUtils.copyFile(filePath, body.getFileLocalPath(), true);
        FileUtils.copyFile(thumbFilePath, body.getThumbnailFilePath(), true);
        return message;
    }

    /**
     * Needs no file, so nothing is checked or copied; the body carries only coordinates and the
     * address.
     */
    public static IMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        IMMessage message = IMMessage.createSendMessage(Type.LOCATION);
        message.setConversationId(to);
        IMLocationMessageBody body = new IMLocationMessageBody(latitude, longitude, address);
        message.addBody(body);
        message.setTo(to);
        return message;
    }

    /**
     * create a file type message to send
     * @param filePath file local path
     * @param to receiver side id
     * @return
     */
    public static IMMessage createFileSendMessage(String filePath, String to) {
        // Returns null when the file is missing; otherwise the file is copied into the body's
        // local path once addBody has set it.
        File file = new File(filePath);
        if (!file.exists()) {
            IMLog.e("msg", "file does not exist");
            return null;
        }

        IMMessage message = IMMessage.createSendMessage(Type.FILE);
        message.setConversationId(to);
        message.setTo(to);
        IMFileMessageBody body = new IMFileMessageBody(file);
        message.addBody(body);
        FileUtils.copyFile(filePath, body.getFileLocalPath(), true);
        return message;
    }

    /**
     * Returns null when there is no body or the body cannot be serialised. Otherwise it starts
     * from the base fields (Token, AppId, ProtocolId) and adds the message fields. "timestamp" is
     * the session time at serialisation, not msgTime, and "msgId" repeats the base id that is sent
     * as ProtocolId. The chat type is sent as its ordinal, while the body's own type sits inside
     * "msg".
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject result = null;
        if (body == null) {
            IMLog.d("immessage", "no body");
            return result;
        }
        JSONObject bJson = body.toJSON();
        if (bJson == null) {
            IMLog.d("immessage", "body to json failed");
            return result;
        }

        result = super.toJSON();
        result.put("msgId", getMsgBaseId());
        result.put("messageId", getMessageId());
        result.put("from", getFrom());
        result.put("to", getTo());
        result.put("conversationId", getConversationId());
        result.put("timestamp", IMSessionManager.getInstance().getCurrentTimeStamp());
        result.put("type", getChatType().ordinal());
        result.put("msg", bJson);
        if (ext != null) {
            result.put("ext", ext);
        }

        return result;
    }

    /**
     * Each getString, getLong and getInt call throws JSONException when its key is missing, so
     * conversationId, from, to, messageId, timestamp, type and msg are all required. A malformed
     * ext is logged and skipped without failing the parse. Direction is not read, so it stays at
     * its RECEIVE default.
     */
    @Override
    public void initFromJSON(JSONObject jsonObject) throws JSONException {
        setConversationId(jsonObject.getString("conversationId"));
        setFrom(jsonObject.getString("from"));
        setTo(jsonObject.getString("to"));
        setMessageId(jsonObject.getString("messageId"));

        setMsgTime(jsonObject.getLong("timestamp"));
        setLocalTime(IMSessionManager.getInstance().getCurrentTimeStamp());

        setChatTypeReal(jsonObject.getInt("type"));
        if (jsonObject.has("ext")) {
            try {
                ext = jsonObject.getJSONObject("ext");
            } catch (JSONException e) {
                IMLog.d("IMMessage", "invalid message ext");
                e.printStackTrace();
            }
        }

        // The body class is chosen from the nested type ordinal. The body then parses itself, and
        // addBody resolves file paths, which is why chat type, from and to are set above first.
        JSONObject msg = jsonObject.getJSONObject("msg");
        setBodyTypeReal(msg.getInt("type"));
        IMMessageBody body = null;
        switch (getType()) {
            case CMD :
                body = new IMCmdMessageBody();
                break;
            case IMAGE : {
                body = new IMImageMessageBody();
                break;
            }
            case FILE : {
                body = new IMFileMessageBody();
                break;
            }
            case LOCATION : {
                body = new IMLocationMessageBody();
                break;
            }
            case TXT : {
                body = new IMTextMessageBody();
                break;
            }
            case VIDEO : {
                body = new IMVideoMessageBody();
                break;
            }
            case VOICE : {
                body = new IMVoiceMessageBody();
                break;
            }
            default:
                break;
        }
        body.initFromJSON(msg);
        addBody(body);
    }

    /**
     * Sets the internal callback, first creating a holder with no user callback if there is none.
     * The internal callback is held strongly and runs before the user callback.
     */
    synchronized void setInnerCallback(IMCallBack callback) {
        if (messageStatusCallBack != null) {
            messageStatusCallBack.innerCallback = callback;
        } else {
            messageStatusCallBack= new IMCallbackHolder((IMCallBack)null);
            messageStatusCallBack.innerCallback = callback;
        }
    }
    /**
     * message send progress callback
     * @param callback     callback
     */
    public synchronized void setMessageStatusCallback(IMCallBack callback) {
        // Replaces the user callback in an existing holder and keeps its internal callback; a new
        // holder stores the callback weakly.
        if (messageStatusCallBack != null) {
            messageStatusCallBack.update(callback);
        } else {
            messageStatusCallBack= new IMCallbackHolder(callback);
        }
    }

    public synchronized IMCallbackHolder getCallback() {
        return messageStatusCallBack;
    }


    /**
     * Creates an empty ext map on first use, so attribute setters never see null.
     */
    JSONObject getExt() {
        if (ext == null) {
            ext = new JSONObject();
        }
        return ext;
    }
    void setExt(JSONObject json) {
        ext = json;
    }

    /**
     * check whether message is send to server
     * @return YES means success, NO means fail
     */
    public boolean isDelivered() {
        // A status that was never set counts as not delivered.
        return getStatus() == Status.SUCCESS;
    }

    /**
     * check whether message has received ack from server
     * @return
     */
    public boolean isAcked() {
        return acked;
    }

    /**
     * error code
     * @return int
     */
    public int getError() {
        return error;
    }
    public void setError(int code) {
        error = code;
    }
    /**
     * progress
     * @return int
     */
    public int progress() {
        return progress;
    }
    public void setProgress(int value) {
        progress = value;
    }
    public Status status() {
        return  status;
    }
    public void setAcked(boolean tag) {
        acked = tag;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }
    public boolean isListened() {
        return listened;
    }
    /**
     * Each setter writes into the ext map, creating it if needed; a JSONException from put is
     * printed and that attribute is skipped.
     */
    public void setAttribute(String name, boolean value) {
        try {
            getExt().put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setAttribute(String name, int value) {
        try {
            getExt().put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * org.json rejects NaN and infinite doubles, so such values end up in the catch and are not
     * stored.
     */
    public void setAttribute(String name, double value) {
        try {
            getExt().put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setAttribute(String name, long value){
        try {
            getExt().put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setAttribute(String name, String value) {
        try {
            getExt().put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setAttribute(String name, JSONObject value) {
        try {
            getExt().put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setAttribute(String name, JSONArray value) {
        try {
            getExt().put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Strict getter: a missing ext map, a missing key or a value that is not a boolean all surface
     * as IMException with code 1.
     */
    public boolean getBooleanAttribute(String key) throws IMException {
        boolean ret = false;
        try {
            ret = ext.getBoolean(key);
        } catch (Exception e) {
            throw new IMException(1);
        }
        return ret;
    }
    /**
     * Lenient getter: returns defaultValue when ext is absent or the key cannot be read as a
     * boolean; the int and string pairs below follow the same pattern.
     */
    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        boolean ret = defaultValue;
        if (ext == null)
            return ret;
        try {
            ret = ext.getBoolean(key);
        } catch (JSONException e) {
        }
        return ret;
    }
    public int getIntAttribute(String key) throws IMException {
        int ret = 0;
        try {
            ret = ext.getInt(key);
        } catch (Exception e) {
            throw new IMException(1);
        }
        return ret;
    }
    public int getIntAttribute(String key, int defaultValue) {
        int ret = defaultValue;
        if (ext == null)
            return ret;
        try {
            ret = ext.getInt(key);
        } catch (JSONException e) {
        }
        return ret;

    }

    public String getStringAttribute(String key) throws IMException {
        String ret = null;
        try {
            ret = ext.getString(key);
        } catch (Exception e) {
            throw new IMException(1);
        }
        return ret;
    }
    public String getStringAttribute(String key, String defaultValue)  {
        String ret = defaultValue;
        if (ext == null)
            return ret;
        try {
            ret = ext.getString(key);
        } catch (JSONException e) {
        }
        return ret;

    }
    /**
     * Arrays have only a strict form; any failure becomes IMException code 1.
     */
    public  JSONArray getJSONArrayAttribute(String key) throws IMException {
        JSONArray ret = null;
        try {
            ret = ext.getJSONArray(key);
        } catch (Exception e) {
            throw new IMException(1);
        }
        return ret;

    }
    protected static IMMessage fromJSON(JSONObject obj) {
        return null;
    }

    /**
     * Reads the six fields in exactly the order writeToParcel writes them, so both sides must
     * change together. Body, type, direction, status and ext are not parcelled, so the copy
     * reports defaults such as RECEIVE and TXT.
     */
    protected IMMessage(Parcel in) {
        messageId = in.readString();
        conversationId = in.readString();
        from = in.readString();
        to= in.readString();
        msgTime = in.readLong();
        localTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(conversationId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeLong(msgTime);
        dest.writeLong(localTime);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IMMessage> CREATOR = new Creator<IMMessage>() {
        @Override
        public IMMessage createFromParcel(Parcel in) {
            return new IMMessage(in);
        }

        @Override
        public IMMessage[] newArray(int size) {
            return new IMMessage[size];
        }
    };

    /**
     * Message JSON is sent without the protocol wrap, overriding the base default of true.
     */
    @Override
    public boolean needProtocolWrap() {
        return false;
    }

    /**
     * Holds the user callback weakly by default, so a message does not keep it alive. makeItStrong
     * pins it, and release turns it back into a weak reference once success or error has been
     * delivered. In every event the internal callback, a plain strong field, is called before the
     * user callback.
     */
    static class IMCallbackHolder implements IMCallBack {
        IMCallBack innerCallback = null;
        private WeakReference<IMCallBack> weak;
        private IMCallBack strong;
        IMCallbackHolder(IMCallBack cb) {
            weak = new WeakReference<IMCallBack>(cb);
        }

        /**
         * Replaces whichever reference is active: the strong one if pinned, otherwise the weak
         * one.
         */
        synchronized void update(IMCallBack cb) {
            if (strong != null) {
                strong = cb;
            } else {
                weak = new WeakReference<IMCallBack>(cb);
            }
        }

        /**
         * Pins only when the weak target is still alive; a callback that is already pinned or has
         * been collected is left alone.
         */
        synchronized void makeItStrong() {
            if (strong == null && weak != null && weak.get() != null) {
                strong = weak.get();
            }
        }

        synchronized void release() {
            if (strong != null) {
                weak = new WeakReference<IMCallBack>(strong);
                strong = null;
            }
        }

        /**
         * Prefers the strong reference and returns null when nothing is set or the weak target has
         * been collected.
         */
        synchronized IMCallBack getRef() {
            IMCallBack ret = null;
            if (strong != null) {
                ret = strong;
            } else if (weak != null) {
                ret = weak.get();
            }
            return ret;
        }
        @Override
        public void onSuccess() {
            if (innerCallback != null) {
                innerCallback.onSuccess();
            }

            IMCallBack cb = getRef();
            if (cb != null) {
                cb.onSuccess();
                // A finished send unpins the user callback so it can be collected.
                release();
            }
        }

        @Override
        public void onError(int code, String errorMsg) {
            if (innerCallback != null) {
                innerCallback.onError(code, errorMsg);
            }

            IMCallBack cb = getRef();
            if (cb != null) {
                cb.onError(code, errorMsg);

                release();
            }
        }

        /**
         * Progress does not release, so a pinned callback stays pinned until success or error.
         */
        @Override
        public void onProgress(int progress, String status) {
            if (innerCallback != null) {
                innerCallback.onProgress(progress, status);
            }
            IMCallBack cb = getRef();
            if (cb != null) {
                cb.onProgress(progress, status);
            }
        }
    }
}
