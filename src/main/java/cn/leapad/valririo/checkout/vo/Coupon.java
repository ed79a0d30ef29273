/*
 * Mutable holder that pairs a coupon code with its expiry date and the PromotionCoupon it belongs
 * to. It has only plain getters and setters with no checks, so any field may be null until set.
 */
package cn.leapad.valririo.checkout.vo;

import cn.leapad.valririo.checkout.domain.PromotionCoupon;
import java.util.Date;

public class Coupon {
    private String code;
    /**
     * The setter keeps the caller's Date object, not a copy, so changing that Date later also
     * changes this coupon's expiry.
     */
    private Date expiredDate;
    private PromotionCoupon promotionCoupon;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public PromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(PromotionCoupon promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }
}
