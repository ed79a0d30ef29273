package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CashCouponPaySummary implements Serializable {
    private List<CashCouponPayItem> cashCouponPayItems;

    public List<CashCouponPayItem> getCashCouponPayItems() {
        return cashCouponPayItems;
    }

    /** One cash coupon used on the ticket: its name (or group name), face amount, code, what it took off and the price it was sold at. */
    public static class CashCouponPayItem implements Serializable {
        private String cashCouponName;
        private String cashCouponGroupName;
        private BigDecimal cashCouponAmount;
        private String cashCouponCode;
        private BigDecimal cashCouponUseAmount;
        private BigDecimal cashCouponCodeSellPrice;

        public String getCashCouponName() {
            return cashCouponName;
        }

        public String getCashCouponGroupName() {
            return cashCouponGroupName;
        }

        public BigDecimal getCashCouponAmount() {
            return cashCouponAmount;
        }

        public String getCashCouponCode() {
            return cashCouponCode;
        }

        public BigDecimal getCashCouponUseAmount() {
            return cashCouponUseAmount;
        }

        public BigDecimal getCashCouponCodeSellPrice() {
            return cashCouponCodeSellPrice;
        }
    }
}
