/*
 * Carries one nearby user as eight string fields: the uid, profile text and distance. Age and
 * distance are kept as text, so sorting by nearness needs parsing first: compared as strings,
 * "1200" comes before "900".
 */
package pub.benxian.app.bean;

import pub.benxian.app.base.bean.BaseBean;

/**
 * One user of the nearby list.
 */
public class NearByPeopleBean extends BaseBean {

    /**
     * A string uid, unlike the int uid of MessageListBean, so matching a nearby user to a
     * conversation needs a conversion.
     */
    private String uid;
    private String nickname;
    private String headImageUrl;
    private String gender;
    private String age;
    private String occupation;
    private String introduce;
    private String distance;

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

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
