/*
 * Profile bean of one member: identity and audit fields, head images, introduction, friend-search
 * preferences, body and background details, three rating counts, and two flags on how the viewer
 * relates to the member. Because it is Serializable and has only string and boolean fields, a
 * whole profile can go into an Intent or Bundle as one extra.
 */
package pub.benxian.app.model;

import java.io.Serializable;

/**
 * A user's profile with the follow relation and rating counts.
 */
public class MemberDetaiModel implements Serializable {

    /**
     * equals is not overridden, so two beans with the same uid are still different objects to
     * equals and to hash-based collections.
     */
    private String uid;
    /**
     * Stored as a string code; the bean does not interpret it.
     */
    private String auditStatus;
    private String headImageUrl;
    /**
     * A second head image url kept beside headImageUrl; the bean stores both and applies no rule
     * between them.
     */
    private String headImageUrlTemp;
    private String nickname;
    private String introduce;
    private String searchFriendType;
    private String searchFriendTheme;
    private String searchFriendStyle;
    /**
     * searchFriendBlance is used as spelled; renaming the field, getter or setter changes the JSON
     * key it maps to.
     */
    private String searchFriendBlance;
    /**
     * These detail fields repeat those of BaseInfoModel, also as strings, but nothing here links
     * the two beans.
     */
    private String gender;
    private String birthday;
    private String height;
    private String education;
    private String occupation;
    private String shape;
    private String region;
    /**
     * The three rating counts are strings, so code that sums or compares them must parse them
     * first; a missing count stays null.
     */
    private String commentGood;
    private String commentMiddle;
    private String commentBad;
    /**
     * Booleans default to false, so a source that leaves out myself or concern yields a profile
     * that is not the viewer's own and not followed.
     */
    private boolean myself;
    private boolean concern;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getHeadImageUrlTemp() {
        return headImageUrlTemp;
    }

    public void setHeadImageUrlTemp(String headImageUrlTemp) {
        this.headImageUrlTemp = headImageUrlTemp;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSearchFriendType() {
        return searchFriendType;
    }

    public void setSearchFriendType(String searchFriendType) {
        this.searchFriendType = searchFriendType;
    }

    public String getSearchFriendTheme() {
        return searchFriendTheme;
    }

    public void setSearchFriendTheme(String searchFriendTheme) {
        this.searchFriendTheme = searchFriendTheme;
    }

    public String getSearchFriendStyle() {
        return searchFriendStyle;
    }

    public void setSearchFriendStyle(String searchFriendStyle) {
        this.searchFriendStyle = searchFriendStyle;
    }

    public String getSearchFriendBlance() {
        return searchFriendBlance;
    }

    public void setSearchFriendBlance(String searchFriendBlance) {
        this.searchFriendBlance = searchFriendBlance;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCommentGood() {
        return commentGood;
    }

    public void setCommentGood(String commentGood) {
        this.commentGood = commentGood;
    }

    public String getCommentMiddle() {
        return commentMiddle;
    }

    public void setCommentMiddle(String commentMiddle) {
        this.commentMiddle = commentMiddle;
    }

    public String getCommentBad() {
        return commentBad;
    }

    public void setCommentBad(String commentBad) {
        this.commentBad = commentBad;
    }

    /**
     * The is-prefixed getters give the boolean properties the names myself and concern for
     * bean-based JSON tools.
     */
    public boolean isMyself() {
        return myself;
    }

    public void setMyself(boolean myself) {
        this.myself = myself;
    }

    public boolean isConcern() {
        return concern;
    }

    public void setConcern(boolean concern) {
        this.concern = concern;
    }
}
