/*
 * Carries one comment as plain string fields plus its nested replies. Every value, counts, age and
 * distance included, is a string returned exactly as set, so a caller must parse any number
 * itself. Fields never set stay null.
 */
package pub.benxian.app.bean;

import java.util.List;

import pub.benxian.app.base.bean.BaseBean;

/**
 * One comment on a post with its replies; isMyself and isPublic are "1" or "0".
 */
public class CommentBean extends BaseBean {

    private String id;
    private String uid;
    private String userNickName;
    private String userHeadImgUrl;
    private String gender;
    private String age;
    private String distance;
    private String content;
    private String createTime;
    /**
     * These two flags are strings, so a test compares them with "1" rather than reading a boolean.
     */
    private String isMyself;
    private String isPublic;
    /**
     * replyNum is kept apart from replyDtoList; nothing here keeps the count and the list size in
     * step.
     */
    private String replyNum;
    /**
     * Stored and returned by reference and null until set, so a caller checks for null before
     * iterating.
     */
    private List<ReplyBean> replyDtoList;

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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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

    public String getIsMyself() {
        return isMyself;
    }

    public void setIsMyself(String isMyself) {
        this.isMyself = isMyself;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }

    public List<ReplyBean> getReplyDtoList() {
        return replyDtoList;
    }

    public void setReplyDtoList(List<ReplyBean> replyDtoList) {
        this.replyDtoList = replyDtoList;
    }
}
