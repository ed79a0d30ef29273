/*
 * Coupon data with a clone method. isEffective treats a group as coupon-bound only when this
 * coupon's uid is above zero.
 */
package cn.leapad.valririo.checkout.domain;

public class PromotionCoupon implements Cloneable {
    /**
     * Primitive long, so 0 when unset; the selector counts 0 as no coupon.
     */
    private long uid;
    private Integer enable;
    private String name;
    private String description;
    private String couponTemplate;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCouponTemplate() {
        return couponTemplate;
    }

    public void setCouponTemplate(String couponTemplate) {
        this.couponTemplate = couponTemplate;
    }

    /**
     * super.clone copies each field as is; the fields are a long, an Integer and Strings, none of
     * which can change, so the copy cannot affect the original. The AssertionError cannot be
     * reached because the class is Cloneable.
     */
    @Override
    public PromotionCoupon clone() {
        try {
            return (PromotionCoupon) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
