/*
 * Serializable holder of a list of coupon code strings; the getter returns the field itself, null
 * if unset.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class AlliancePromotionCode implements Serializable {
    private List<String> promotionCouponCodeList;

    public List<String> getPromotionCouponCodeList() {
        return promotionCouponCodeList;
    }
}
