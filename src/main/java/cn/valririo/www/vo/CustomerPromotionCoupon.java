package cn.valririo.www.vo;

import java.io.Serializable;

public class CustomerPromotionCoupon implements Serializable {
    private int type;
    private boolean sourceType;
    private String promotionCoupon;

    public int getType() {
        return type;
    }

    public boolean getSourceType() {
        return sourceType;
    }

    public String getPromotionCoupon() {
        return promotionCoupon;
    }
}
