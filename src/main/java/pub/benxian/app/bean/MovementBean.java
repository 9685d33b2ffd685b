/*
 * Models one post for a multi-type list: getItemType hands the list the row kind, while the other
 * fields carry the author, text, place, counters and media addresses. Being Serializable, a bean
 * can travel in an Intent or Bundle between screens. The class declares no serialVersionUID, so
 * Java computes one from the class's structure; adding or changing a field changes it, and an
 * instance serialized before the change cannot be read back after it. Counters are strings and
 * must be parsed before arithmetic.
 */
package pub.benxian.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

import pub.benxian.app.base.bean.BaseBean;

/**
 * One post. itemType: 1 one picture, 2 several pictures (fileUrl comma-joined), 3 vertical video,
 * 4 horizontal video. isPraise() and isIsPraise() read the same flag.
 */
public class MovementBean extends BaseBean implements Serializable, MultiItemEntity {

    /**
     * Zero until set, which is none of the four kinds listed above, so every bean needs a type
     * before it reaches the list.
     */
    private int itemType;
    private String id;
    private String uid;
    private String nickname;
    private String headImageUrl;
    private String gender;
    private String age;
    private String introduce;
    private String searchFriendType;
    private String searchFriendTheme;
    private String content;
    private String address;
    private String distance;
    private String createTime;
    /**
     * Counters are text; to bump one, parse it, add one and set it back, so "12" becomes "13".
     */
    private String commentNum;
    private String supportNum;
    private String readnum;
    /**
     * For the several-picture kind, splitting this on commas yields the addresses, e.g. "a,b,c"
     * gives three.
     */
    private String fileUrl;
    /**
     * Kept apart from fileUrl; nothing here fills one from the other.
     */
    private String thumbnailUrl;
    /**
     * Defaults to false when never set.
     */
    private boolean concern;
    /**
     * Only setIsPraise writes this flag; there is no setPraise, so code that changes it must use
     * that name.
     */
    private boolean isPraise;

    /**
     * Required by MultiItemEntity; the list adapter calls it per row to choose the layout
     * registered for the returned value.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getSupportNum() {
        return supportNum;
    }

    public void setSupportNum(String supportNum) {
        this.supportNum = supportNum;
    }

    public String getReadnum() {
        return readnum;
    }

    public void setReadnum(String readnum) {
        this.readnum = readnum;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isConcern() {
        return concern;
    }

    public void setConcern(boolean concern) {
        this.concern = concern;
    }

    public boolean isIsPraise() {
        return isPraise;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }
}
