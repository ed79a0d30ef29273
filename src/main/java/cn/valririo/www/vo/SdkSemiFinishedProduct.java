/*
 * Records how a semi-finished product relates to a finished one: the finished product's uid, unit
 * uid and quantity, a minimum quantity to produce, shelf life, an expiry reminder time and a bake
 * time. Every method is a setter; no getters exist here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkSemiFinishedProduct implements Serializable {
    private int userId;
    private long uid;
    private long semiFinishedProductUid;
    private int hasFinishedProduct;
    private long finishedProductUid;
    private long finishedProductUnitUid;
    /**
     * Kept as BigDecimal, like minProduceQuantity, so fractional quantities keep their exact
     * decimal value; both start null.
     */
    private BigDecimal finishedProductQuantity;
    private BigDecimal minProduceQuantity;
    /**
     * shelfLife and shelfLifeMinute are two separate ints, as are bakeHour and bakeMinute; nothing
     * here adds them together or checks their ranges, so a minute value of 90 is stored as is.
     */
    private int shelfLife;
    private int shelfLifeMinute;
    private int expiredRemindTime;
    private int bakeHour;
    private int bakeMinute;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setSemiFinishedProductUid(long semiFinishedProductUid) {
        this.semiFinishedProductUid = semiFinishedProductUid;
    }

    public void setHasFinishedProduct(int hasFinishedProduct) {
        this.hasFinishedProduct = hasFinishedProduct;
    }

    public void setFinishedProductUid(long finishedProductUid) {
        this.finishedProductUid = finishedProductUid;
    }

    public void setFinishedProductUnitUid(long finishedProductUnitUid) {
        this.finishedProductUnitUid = finishedProductUnitUid;
    }

    public void setFinishedProductQuantity(BigDecimal finishedProductQuantity) {
        this.finishedProductQuantity = finishedProductQuantity;
    }

    public void setMinProduceQuantity(BigDecimal minProduceQuantity) {
        this.minProduceQuantity = minProduceQuantity;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public void setShelfLifeMinute(int shelfLifeMinute) {
        this.shelfLifeMinute = shelfLifeMinute;
    }

    public void setExpiredRemindTime(int expiredRemindTime) {
        this.expiredRemindTime = expiredRemindTime;
    }

    public void setBakeHour(int bakeHour) {
        this.bakeHour = bakeHour;
    }

    public void setBakeMinute(int bakeMinute) {
        this.bakeMinute = bakeMinute;
    }
}
