/*
 * Plain mutable holder for one meeting type's settings: a name and code, five int settings,
 * deposit and gift values kept as strings, participant limits each paired with a separate symbol
 * string, an upper limit and the system time as a string. Each field has only a plain getter and
 * setter, with no validation or defaults, so unset ints read as 0 and unset strings as null.
 */
package pub.benxian.app.bean;

import pub.benxian.app.base.bean.BaseBean;

/**
 * Extends BaseBean, which adds nothing, so every property lives in the fields below.
 */
public class MeetingTypeBean extends BaseBean {

    /**
     * name : 名字
     * code : 编号
     * timeMinutes : 开始时间
     * setDuration : 约见时长
     * setSubject : 约见的话题
     * setAddress : 约见地点
     * setPayType : 约见付费方式
     * setTrystDeposit : 约见所有者定金
     * setInviteeDeposit : 约见参与者定金
     * setGift : 约见所有者礼物
     * inviteeNumber : 约见参与者人数限制
     * trystNumber : 约见所有者人数限制
     * inviteeNumberSymbol : 约见参与者人数符号
     * trystNumberSymbol : 约见所有者人数符号
     * limitNumber : 约见所有者上限数
     * sysTime : 系统当前时间
     */

    private String name;
    private String code;
    private int timeMinutes;
    /**
     * The int settings from here through setPayType hold whatever codes the server sends; this
     * class checks no range, and an absent value stays 0.
     */
    private int setDuration;
    private int setSubject;
    private int setAddress;
    private int setPayType;
    /**
     * The deposits and the gift are kept as strings, so any numeric parsing or formatting is left
     * to the code that reads them.
     */
    private String setTrystDeposit;
    private String setInviteeDeposit;
    private String setGift;
    /**
     * Each count is stored apart from its symbol field below; reading a limit needs both, since
     * nothing here combines them.
     */
    private int inviteeNumber;
    private int trystNumber;
    private String inviteeNumberSymbol;
    private String trystNumberSymbol;
    private int limitNumber;
    /**
     * Kept as an unparsed string; no time format is enforced.
     */
    private String sysTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTimeMinutes() {
        return timeMinutes;
    }

    public void setTimeMinutes(int timeMinutes) {
        this.timeMinutes = timeMinutes;
    }

    /**
     * Because the field name itself starts with set, JavaBean naming gives these accessors a
     * doubled prefix, such as getSetDuration and setSetDuration, which still describe a property
     * called setDuration.
     */
    public int getSetDuration() {
        return setDuration;
    }

    public void setSetDuration(int setDuration) {
        this.setDuration = setDuration;
    }

    public int getSetSubject() {
        return setSubject;
    }

    public void setSetSubject(int setSubject) {
        this.setSubject = setSubject;
    }

    public int getSetAddress() {
        return setAddress;
    }

    public void setSetAddress(int setAddress) {
        this.setAddress = setAddress;
    }

    public int getSetPayType() {
        return setPayType;
    }

    public void setSetPayType(int setPayType) {
        this.setPayType = setPayType;
    }

    public String getSetTrystDeposit() {
        return setTrystDeposit;
    }

    public void setSetTrystDeposit(String setTrystDeposit) {
        this.setTrystDeposit = setTrystDeposit;
    }

    public String getSetInviteeDeposit() {
        return setInviteeDeposit;
    }

    public void setSetInviteeDeposit(String setInviteeDeposit) {
        this.setInviteeDeposit = setInviteeDeposit;
    }

    public String getSetGift() {
        return setGift;
    }

    public void setSetGift(String setGift) {
        this.setGift = setGift;
    }

    public int getInviteeNumber() {
        return inviteeNumber;
    }

    public void setInviteeNumber(int inviteeNumber) {
        this.inviteeNumber = inviteeNumber;
    }

    public int getTrystNumber() {
        return trystNumber;
    }

    public void setTrystNumber(int trystNumber) {
        this.trystNumber = trystNumber;
    }

    public String getInviteeNumberSymbol() {
        return inviteeNumberSymbol;
    }

    public void setInviteeNumberSymbol(String inviteeNumberSymbol) {
        this.inviteeNumberSymbol = inviteeNumberSymbol;
    }

    public String getTrystNumberSymbol() {
        return trystNumberSymbol;
    }

    public void setTrystNumberSymbol(String trystNumberSymbol) {
        this.trystNumberSymbol = trystNumberSymbol;
    }

    public int getLimitNumber() {
        return limitNumber;
    }

    public void setLimitNumber(int limitNumber) {
        this.limitNumber = limitNumber;
    }

    public String getSysTime() {
        return sysTime;
    }

    public void setSysTime(String sysTime) {
        this.sysTime = sysTime;
    }
}
