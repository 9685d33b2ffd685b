/*
 * Describes one conversation row: the other user's profile strings, the newest letter's text and
 * time, a read flag and a numeric uid. Apart from uid, an int that defaults to 0, and read, which
 * defaults to false, every field is a string left null until set.
 */
package pub.benxian.app.bean;

import pub.benxian.app.base.bean.BaseBean;

/**
 * One private-letter conversation in the letter list.
 */
public class MessageListBean extends BaseBean {

    private String nickname;
    private String gender;
    private String age;
    private String occupation;
    private String newestLetter;
    private String favorable;
    private String createTime;
    /**
     * A bean never filled in reports read as false.
     */
    private boolean read;
    private String headImageUrl;
    /**
     * This uid is an int, while the other beans keep uid as a string, so matching a conversation
     * against them needs a conversion, for example String.valueOf(42) gives "42". A bean whose uid
     * was never set reports 0.
     */
    private int uid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getNewestLetter() {
        return newestLetter;
    }

    public void setNewestLetter(String newestLetter) {
        this.newestLetter = newestLetter;
    }

    public String getFavorable() {
        return favorable;
    }

    public void setFavorable(String favorable) {
        this.favorable = favorable;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
