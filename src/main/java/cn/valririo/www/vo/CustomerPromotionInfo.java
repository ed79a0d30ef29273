/*
 * Gathers the promotion choices as set-only fields: a BigDecimal of points paid, three values
 * typed as Object, and a list of coupons.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** The member's promotion choices of a sale (points paid, point exchange, pass products, coupons), kept with its hang receipt. */
public class CustomerPromotionInfo implements Serializable {
    private BigDecimal payPoint;
    /**
     * Typed as Object, so any value is accepted and a reader must cast it to the type it expects.
     */
    private Object usePointEx;
    private Object usePassProductOption;
    private Object expectedCustomerPassProductUids;
    private List<CustomerPromotionCoupon> promotionCoupons;

    public void setPayPoint(BigDecimal payPoint) {
        this.payPoint = payPoint;
    }

    public void setUsePointEx(Object usePointEx) {
        this.usePointEx = usePointEx;
    }

    public void setUsePassProductOption(Object usePassProductOption) {
        this.usePassProductOption = usePassProductOption;
    }

    public void setExpectedCustomerPassProductUids(Object expectedCustomerPassProductUids) {
        this.expectedCustomerPassProductUids = expectedCustomerPassProductUids;
    }

    public void setPromotionCoupons(List<CustomerPromotionCoupon> promotionCoupons) {
        // The caller's list reference is stored as is, so later changes to that list show here.
        this.promotionCoupons = promotionCoupons;
    }
}
