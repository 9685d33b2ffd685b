package pub.benxian.app.chat.module;

/**
 * One private letter of the chat list (filled by fastjson from "records").
 */
public class ChatDataBean {
    private String id;
    private String fileUrl;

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
}
