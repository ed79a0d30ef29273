/*
 * A coupon's code, type and source type, fixed at construction with no setters.
 */
package cn.valririo.www.mo.outerCoupon;

/** A third-party (group-buy) coupon as the coupon server identifies it. */
public class OuterCoupon {
    private String code;
    /**
     * Both are Integer, so either may be null; the class maps neither to a meaning.
     */
    private Integer type;
    private Integer sourceType;

    public String getCode() {
        return code;
    }

    public Integer getType() {
        return type;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public OuterCoupon(String code, Integer type, Integer sourceType) {
        this.code = code;
        this.type = type;
        this.sourceType = sourceType;
    }
}
