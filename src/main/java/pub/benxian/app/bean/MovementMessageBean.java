/*
 * Holds one notice about a post as eight string fields: who acted (nickname, head image, gender,
 * age), what they wrote and when, a public flag and a cover image address. Every value is returned
 * exactly as set and stays null until set.
 */
package pub.benxian.app.bean;

import pub.benxian.app.base.bean.BaseBean;

/**
 * One comment or like notice on a post.
 */
public class MovementMessageBean extends BaseBean {

    private String nickName;
    private String headImgUrl;
    private String gender;
    private String age;
    private String content;
    private String createTime;
    /**
     * A string flag, so a test compares it with a literal rather than reading a boolean.
     */
    private String isPublic;
    private String coverUrl;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
