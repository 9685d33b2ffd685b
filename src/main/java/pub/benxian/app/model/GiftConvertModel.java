/*
 * Groups the order totals with one detail entry per kind of gift. Because JSON.toJSONString reads
 * the getters, each getter yields a key of the same name. By fastjson's default, a null field is
 * left out of the output.
 */
package pub.benxian.app.model;

import java.util.List;

/**
 * The body of a gift conversion: gifts turned into cash at a discount. Amounts are in cents, as
 * strings. Sent with JSON.toJSONString, which reads the getters.
 */
public class GiftConvertModel {

    /**
     * Cents as text; for example, "1250" stands for 12.50 in the main currency unit.
     */
    private String cash;
    private String totalCash;
    private String discount;
    /**
     * Null until setDetails is called. The list is stored by reference, so changes made to it
     * later still show in the JSON.
     */
    private List<GiftConvertOrderDetailModel> details;

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getTotalCash() {
        return totalCash;
    }

    public void setTotalCash(String totalCash) {
        this.totalCash = totalCash;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public List<GiftConvertOrderDetailModel> getDetails() {
        return details;
    }

    public void setDetails(List<GiftConvertOrderDetailModel> details) {
        this.details = details;
    }

    /**
     * One kind of gift converted: its count and subtotal.
     */
    public static class GiftConvertOrderDetailModel {

        /**
         * The nested detail class is static, so its entries can be built and serialized on their
         * own.
         */
        private String giftId;
        private String giftName;
        private String giftPrice;
        private String giftUnit;
        /**
         * Count and subtotal are strings too, and nothing here checks that the subtotal equals
         * price times count, so the caller must keep them consistent.
         */
        private String giftCount;
        private String giftSubtotalCash;

        public String getGiftId() {
            return giftId;
        }

        public void setGiftId(String giftId) {
            this.giftId = giftId;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public String getGiftPrice() {
            return giftPrice;
        }

        public void setGiftPrice(String giftPrice) {
            this.giftPrice = giftPrice;
        }

        public String getGiftUnit() {
            return giftUnit;
        }

        public void setGiftUnit(String giftUnit) {
            this.giftUnit = giftUnit;
        }

        public String getGiftCount() {
            return giftCount;
        }

        public void setGiftCount(String giftCount) {
            this.giftCount = giftCount;
        }

        public String getGiftSubtotalCash() {
            return giftSubtotalCash;
        }

        public void setGiftSubtotalCash(String giftSubtotalCash) {
            this.giftSubtotalCash = giftSubtotalCash;
        }
    }
}
