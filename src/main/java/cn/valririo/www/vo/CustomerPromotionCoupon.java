package cn.valririo.www.vo;

import java.io.Serializable;

public class CustomerPromotionCoupon implements Serializable {
    private int type;
    private int sourceType;
    private SdkPromotionCoupon promotionCoupon;

    public int getType() {
        return type;
    }

    public int getSourceType() {
        return sourceType;
    }

    public SdkPromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }
}
