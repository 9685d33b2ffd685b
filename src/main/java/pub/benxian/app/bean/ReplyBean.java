/*
 * Carries one reply as ten string fields with plain accessors. It has the same author fields as
 * CommentBean plus the name being replied to, but no list of its own, so replies hold no further
 * replies.
 */
package pub.benxian.app.bean;

import pub.benxian.app.base.bean.BaseBean;

/**
 * One reply to a comment; replyForUserName is the name being replied to.
 */
public class ReplyBean extends BaseBean {

    /**
     * The link to the parent comment is held only by that CommentBean's replyDtoList; no field
     * here points back.
     */
    private String id;
    private String uid;
    private String userNickName;
    private String userHeadImgUrl;
    private String replyForUserName;
    private String gender;
    private String age;
    private String content;
    private String createTime;
    /**
     * A string flag like CommentBean's, so a test compares it with a literal.
     */
    private String isPublic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserHeadImgUrl() {
        return userHeadImgUrl;
    }

    public void setUserHeadImgUrl(String userHeadImgUrl) {
        this.userHeadImgUrl = userHeadImgUrl;
    }

    public String getReplyForUserName() {
        return replyForUserName;
    }

    public void setReplyForUserName(String replyForUserName) {
        this.replyForUserName = replyForUserName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }
}
