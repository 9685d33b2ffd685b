/*
 * Mutable search-filter bean: scalar filters are strings, age and height are lists, and the four
 * searchFriend lists mirror those in ConditionModel without any conversion between the two
 * classes. The getters for latitude, longitude, education, gender, marry, occupation, region and
 * shape pass the stored value through StringUtils.isEmpty and return "" when it reports empty. The
 * remaining getters return the raw field, which may be null. Setters simply assign, so list fields
 * share the caller's list reference.
 */
package pub.benxian.app.model;

import java.util.List;

import pub.benxian.core.util.string.StringUtils;

public class SearchConditionModel {

    /**
     * Kept as a list of strings, so any bounds it carries are read by the caller; this class
     * neither parses nor orders them.
     */
    private List<String> age;//年龄
    private String education;//学历
    private String gender;//性别
    private List<String> height;//身高
    private String longitude;//经度
    private String latitude;//纬度
    private String marry;//婚姻
    /**
     * Unlike most string filters here, its getter returns the raw value, so null comes back
     * unchanged.
     */
    private String secretRefuseAbout;
    private String occupation;//职业
    /**
     * A primitive int, so it reads 0 until setPage is called; no lower or upper bound is enforced.
     */
    private int page;
    private String region;//地区
    private String shape;//体型
    private List<String> searchFriendBlance;//利益，金钱，恩怨等
    private List<String> searchFriendStyle;//刺激，崇拜，陪伴，享受等
    private List<String> searchFriendTheme;//美食，娱乐，购物等
    private List<String> searchFriendType;//友情，爱情，赞助等
    private String introduce;

    /**
     * Returns the raw field with no empty-string substitution, so an unset value comes back as
     * null.
     */
    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public List<String> getSearchFriendBlance() {
        return searchFriendBlance;
    }

    public void setSearchFriendBlance(List<String> searchFriendBlance) {
        this.searchFriendBlance = searchFriendBlance;
    }

    public List<String> getSearchFriendTheme() {
        return searchFriendTheme;
    }

    public void setSearchFriendTheme(List<String> searchFriendTheme) {
        this.searchFriendTheme = searchFriendTheme;
    }

    public List<String> getSearchFriendStyle() {
        return searchFriendStyle;
    }

    public void setSearchFriendStyle(List<String> searchFriendStyle) {
        this.searchFriendStyle = searchFriendStyle;
    }

    public List<String> getSearchFriendType() {
        return searchFriendType;
    }

    public void setSearchFriendType(List<String> searchFriendType) {
        this.searchFriendType = searchFriendType;
    }

    public String getSecretRefuseAbout() {
        return secretRefuseAbout;
    }

    public void setSecretRefuseAbout(String secretRefuseAbout) {
        this.secretRefuseAbout = secretRefuseAbout;
    }

    /**
     * If StringUtils.isEmpty reports the stored value empty, "" is returned instead. For example,
     * after setLatitude("") this returns "", and after setLatitude("30.5") it returns "30.5"
     * unchanged.
     */
    public String getLatitude() {
        if (StringUtils.isEmpty(latitude))
            return "";
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Same normalisation as getLatitude; the value stays a string and is never parsed as a number.
     */
    public String getLongitude() {
        if (StringUtils.isEmpty(longitude))
            return "";
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Hands back the stored list reference or null; unlike the string getters, no empty default is
     * substituted.
     */
    public List<String> getAge() {
        return age;
    }

    public void setAge(List<String> age) {
        this.age = age;
    }

    public List<String> getHeight() {
        return height;
    }

    public void setHeight(List<String> height) {
        this.height = height;
    }

    /**
     * Values StringUtils.isEmpty reports empty become "", so callers get "" rather than the stored
     * value in that case.
     */
    public String getEducation() {
        if (StringUtils.isEmpty(education))
            return "";
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getGender() {
        if (StringUtils.isEmpty(gender))
            return "";
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMarry() {
        if (StringUtils.isEmpty(marry))
            return "";
        return marry;
    }

    public void setMarry(String marry) {
        this.marry = marry;
    }

    public String getOccupation() {
        if (StringUtils.isEmpty(occupation))
            return "";
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    /**
     * Returns 0 when the page was never set, since int fields default to zero.
     */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getRegion() {
        if (StringUtils.isEmpty(region))
            return "";
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getShape() {
        if (StringUtils.isEmpty(shape))
            return "";
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }
}
