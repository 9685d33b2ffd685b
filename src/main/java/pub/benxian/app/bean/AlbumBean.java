/*
 * Holds one album entry as it comes from data: the media type, the file address to load and the
 * owner's uid, all strings with plain getters and setters.
 */
package pub.benxian.app.bean;

import pub.benxian.app.base.bean.BaseBean;

/**
 * One entry of a user's album: type is "image" or "video".
 */
public class AlbumBean extends BaseBean {

    private String type;
    private String fileUrl;
    private String uid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
