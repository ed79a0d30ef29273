package cn.valririo.www.mo.couponPaySwitch;

import java.math.BigDecimal;

/** A group-buying coupon as its platform verified it: the code, the price paid for it, and the amount it covers. */
public class PrepareCouponResponseDTO {
    private String couponCode;
    private BigDecimal dealValue;
    private BigDecimal totalAmount;

    public String getCouponCode() {
        return couponCode;
    }

    public BigDecimal getDealValue() {
        return dealValue;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }
}
