/*
 * Holds one chat record as sent by the server: the sender's uid, a type code, and the text or the
 * file url of the letter.
 */
package pub.benxian.app.chat.module;

/**
 * One private letter of the chat list (filled by fastjson from "records").
 */
public class ChatDataBean {
    /**
     * fastjson sets each property through its setter by name, so renaming a setter stops the
     * matching key from being read.
     */
    private String id;
    private String fileUrl;
    private String sendUid;
    private String type;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    /** "1" text, "2" picture. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
