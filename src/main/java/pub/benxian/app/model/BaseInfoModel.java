/*
 * Plain bean of the user's editable base details, each kept as a string. Getters return the stored
 * value as it is, which is null until the matching setter runs.
 */
package pub.benxian.app.model;

/**
 * The user's base information, read from and saved to the server as JSON.
 */
public class BaseInfoModel {

    private String nickname;
    private String gender;
    /**
     * Height and weight are text, so numbers pass through unparsed and nothing here checks their
     * range or unit.
     */
    private String height;
    private String weight;
    /**
     * The birthday is also plain text; its format is whatever the code that fills the bean puts
     * in.
     */
    private String birthday;
    private String shape;
    private String education;
    private String occupation;
    private String marry;
    private String region;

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

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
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

    public String getMarry() {
        return marry;
    }

    public void setMarry(String marry) {
        this.marry = marry;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
