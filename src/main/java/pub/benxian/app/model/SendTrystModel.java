/*
 * Serializable bean that carries the fields of a meeting request, plus a list of gift entries and
 * a list of invitee entries held in two nested Serializable classes. Several values come in three
 * related strings, such as subject, subjectAlter and subjectCode; the class keeps each one
 * separately and never derives one from another. Every getter returns the stored value unchanged
 * and every setter assigns it directly, so there is no validation, defaulting or parsing.
 * Deposits, limits, durations and coordinates are all plain strings, so any numeric meaning is
 * handled by the code that fills or reads the model.
 */
package pub.benxian.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * There is no explicit serialVersionUID, so the runtime computes one from the class shape. Adding,
 * removing or renaming fields therefore changes it, and previously serialized instances will then
 * fail to deserialize.
 */
public class SendTrystModel implements Serializable {

    private String address;//约见地点

    /**
     * Shares its label with address, but the two are independent fields; setting one never updates
     * the other.
     */
    private String addressAlter;//约见地点

    /**
     * A single string with no enforced coordinate format; splitting it into two numbers is left to
     * whoever reads it.
     */
    private String addressXy;//约见地点坐标

    private String duration;//持续时间

    private String durationAlter;//持续时间

    /**
     * Stored next to duration and durationAlter with no consistency check, so all three can
     * disagree if set separately.
     */
    private String durationCode;//持续时间代码

    /**
     * Kept as a string, so no arithmetic or range checks happen here; a negative or non-numeric
     * text is stored as given.
     */
    private String inviteeDeposit;//被邀请者保证金

    private String inviteeDepositAlter;//被邀请者保证金

    /**
     * A count held as text; nothing here parses it or compares it with the size of inviteeList.
     */
    private String limitNumber;//约见上限

    private String localXy;//当前位置坐标

    private String payType;//支付方式

    private String payTypeCode;//支付方式代码

    private String subject;//约见主题

    private String subjectAlter;//约见主题

    private String subjectCode;//约见主题代码

    private String trystDeposit;//约见保证金

    private String trystTime;//约见时间

    private String trystTimeAlter;//约见时间

    private String type;//约见类型

    private String typeCode;//约见类型代码

    /**
     * Null until set, and the getter returns the same list reference, so edits made through it
     * change this model. For the whole object to serialize, the list implementation supplied here
     * must itself be Serializable.
     */
    private List<TrystGiftModel> giftDtos;//约见礼物列表

    private List<TrystInviteeModel> inviteeList;//约见对象列表

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressAlter() {
        return addressAlter;
    }

    public void setAddressAlter(String addressAlter) {
        this.addressAlter = addressAlter;
    }

    public String getAddressXy() {
        return addressXy;
    }

    public void setAddressXy(String addressXy) {
        this.addressXy = addressXy;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDurationAlter() {
        return durationAlter;
    }

    public void setDurationAlter(String durationAlter) {
        this.durationAlter = durationAlter;
    }

    public String getDurationCode() {
        return durationCode;
    }

    public void setDurationCode(String durationCode) {
        this.durationCode = durationCode;
    }

    public String getInviteeDeposit() {
        return inviteeDeposit;
    }

    public void setInviteeDeposit(String inviteeDeposit) {
        this.inviteeDeposit = inviteeDeposit;
    }

    public String getInviteeDepositAlter() {
        return inviteeDepositAlter;
    }

    public void setInviteeDepositAlter(String inviteeDepositAlter) {
        this.inviteeDepositAlter = inviteeDepositAlter;
    }

    public String getLimitNumber() {
        return limitNumber;
    }

    public void setLimitNumber(String limitNumber) {
        this.limitNumber = limitNumber;
    }

    public String getLocalXy() {
        return localXy;
    }

    public void setLocalXy(String localXy) {
        this.localXy = localXy;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayTypeCode() {
        return payTypeCode;
    }

    public void setPayTypeCode(String payTypeCode) {
        this.payTypeCode = payTypeCode;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectAlter() {
        return subjectAlter;
    }

    public void setSubjectAlter(String subjectAlter) {
        this.subjectAlter = subjectAlter;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getTrystDeposit() {
        return trystDeposit;
    }

    public void setTrystDeposit(String trystDeposit) {
        this.trystDeposit = trystDeposit;
    }

    public String getTrystTime() {
        return trystTime;
    }

    public void setTrystTime(String trystTime) {
        this.trystTime = trystTime;
    }

    public String getTrystTimeAlter() {
        return trystTimeAlter;
    }

    public void setTrystTimeAlter(String trystTimeAlter) {
        this.trystTimeAlter = trystTimeAlter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public List<TrystGiftModel> getGiftDtos() {
        return giftDtos;
    }

    public void setGiftDtos(List<TrystGiftModel> giftDtos) {
        this.giftDtos = giftDtos;
    }

    public List<TrystInviteeModel> getInviteeList() {
        return inviteeList;
    }

    /**
     * Stores the caller's list directly, so later changes to that list are visible through
     * getInviteeList.
     */
    public void setInviteeList(List<TrystInviteeModel> inviteeList) {
        this.inviteeList = inviteeList;
    }

    /**
     * Declared static so instances can be created without an outer SendTrystModel. It implements
     * Serializable because its instances travel inside giftDtos when the outer object is
     * serialized.
     */
    public static class TrystGiftModel implements Serializable {
        private String giftCode;
        private String giftName;
        /**
         * The quantity is a string and is never parsed, so values such as "0" or "abc" pass
         * through unchanged.
         */
        private String giftNumber;

        public String getGiftCode() {
            return giftCode;
        }

        public void setGiftCode(String giftCode) {
            this.giftCode = giftCode;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public String getGiftNumber() {
            return giftNumber;
        }

        public void setGiftNumber(String giftNumber) {
            this.giftNumber = giftNumber;
        }
    }

    /**
     * Static nested and Serializable for the same reason as TrystGiftModel, since its instances
     * are carried in inviteeList.
     */
    public static class TrystInviteeModel implements Serializable {
        private String inviteeId;
        private String inviteeName;
        private String inviteeHeadImageUrl;
        /**
         * A single string here, whereas ConditionModel and SearchConditionModel hold the
         * same-named field as a list; no conversion between the two forms exists in this class.
         */
        private String searchFriendType;
        private String searchFriendTheme;
        private String introduce;

        public String getInviteeId() {
            return inviteeId;
        }

        public void setInviteeId(String inviteeId) {
            this.inviteeId = inviteeId;
        }

        public String getInviteeName() {
            return inviteeName;
        }

        public void setInviteeName(String inviteeName) {
            this.inviteeName = inviteeName;
        }

        public String getInviteeHeadImageUrl() {
            return inviteeHeadImageUrl;
        }

        public void setInviteeHeadImageUrl(String inviteeHeadImageUrl) {
            this.inviteeHeadImageUrl = inviteeHeadImageUrl;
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

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }
    }

}
