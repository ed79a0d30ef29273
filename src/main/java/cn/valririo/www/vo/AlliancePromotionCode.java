package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class AlliancePromotionCode implements Serializable {
    private List<Object> promotionCouponCodeList;

    public List<Object> getPromotionCouponCodeList() {
        return promotionCouponCodeList;
    }
}
