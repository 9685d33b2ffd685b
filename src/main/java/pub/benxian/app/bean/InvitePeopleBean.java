/*
 * Holds one invitee row as five string fields with plain getters and setters. No field is parsed
 * or checked, so code that reads the status codes in st compares them as strings.
 */
package pub.benxian.app.bean;

import pub.benxian.app.base.bean.BaseBean;

/**
 * One invitee of a tryst: id is the invitee record, trystId the organiser's uid, st the record's
 * status code.
 */
public class InvitePeopleBean extends BaseBean {

    private String id;
    private String st;
    private String trystId;
    private String inviteeId;
    /**
     * Null until set, like every field here.
     */
    private String inviteeHeadImageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getTrystId() {
        return trystId;
    }

    public void setTrystId(String trystId) {
        this.trystId = trystId;
    }

    public String getInviteeId() {
        return inviteeId;
    }

    public void setInviteeId(String inviteeId) {
        this.inviteeId = inviteeId;
    }

    public String getInviteeHeadImageUrl() {
        return inviteeHeadImageUrl;
    }

    public void setInviteeHeadImageUrl(String inviteeHeadImageUrl) {
        this.inviteeHeadImageUrl = inviteeHeadImageUrl;
    }
}
