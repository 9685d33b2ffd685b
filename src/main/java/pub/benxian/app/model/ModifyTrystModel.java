/*
 * Carries a tryst change as plain strings, one getter and setter per field, with no checks or
 * conversion, so any field the caller never sets stays null. Each readable value (subject,
 * duration) has a separate code field beside it. The two are stored independently and nothing here
 * keeps them in step. Time, deposit and the two coordinate fields are also kept as text, in
 * whatever format the caller supplies.
 */
package pub.benxian.app.model;

/**
 * The fields of a tryst the invitee may change, sent as the modify request body; inviteeId is the
 * invitee's record the change is for.
 */
public class ModifyTrystModel {

    /**
     * The same value whichever tryst field is being changed, since it names the invitee's record
     * rather than a field.
     */
    private String inviteeId;
    private String subject;
    /**
     * Set on its own, so changing subject alone leaves this code as it was.
     */
    private String subjectCode;
    private String duration;
    /**
     * Held apart from duration in the same way as subjectCode is from subject.
     */
    private String durationCode;
    /**
     * Kept as a string, so no amount is parsed or checked here.
     */
    private String inviteeDeposit;
    private String trystTime;
    private String address;
    private String addressXy;
    private String localXy;

    public String getInviteeId() {
        return inviteeId;
    }

    public void setInviteeId(String inviteeId) {
        this.inviteeId = inviteeId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDurationCode() {
        return durationCode;
    }

    public void setDurationCode(String durationCode) {
        this.durationCode = durationCode;
    }

    public String getInviteeDeposit() {
        return inviteeDeposit;
    }

    public void setInviteeDeposit(String inviteeDeposit) {
        this.inviteeDeposit = inviteeDeposit;
    }

    public String getTrystTime() {
        return trystTime;
    }

    public void setTrystTime(String trystTime) {
        this.trystTime = trystTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressXy() {
        return addressXy;
    }

    public void setAddressXy(String addressXy) {
        this.addressXy = addressXy;
    }

    public String getLocalXy() {
        return localXy;
    }

    public void setLocalXy(String localXy) {
        this.localXy = localXy;
    }
}
