/*
 * Holds the details of one discount: a discount amount and total, a credential amount and total, a
 * rate, a type string, and the ids of the discount rule, the promotion rule and the privilege card
 * item. Accessors store and return values unchanged, with no checks or derived figures.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkDiscountDetail {
    /**
     * Each amount and its total are stored separately; nothing here computes a total from an
     * amount, so callers must keep each pair consistent.
     */
    private BigDecimal discountAmount;
    private BigDecimal discountTotalAmount;
    private BigDecimal credentialAmount;
    private BigDecimal credentialTotalAmount;
    /**
     * The rate is a decimal whose scale, fraction or percent, is not fixed by this class.
     */
    private BigDecimal discountRate;
    /**
     * The discount type is a free string; its values are not checked here.
     */
    private String discountType;
    /**
     * The rule uid is a primitive long defaulting to 0, while the two ids below are boxed and may
     * be null.
     */
    private long discountRuleUid;
    private Integer promotionRuleUserId;
    private Long customerPrivilegeCardItemId;

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getDiscountTotalAmount() {
        return discountTotalAmount;
    }

    public void setDiscountTotalAmount(BigDecimal discountTotalAmount) {
        this.discountTotalAmount = discountTotalAmount;
    }

    public BigDecimal getCredentialAmount() {
        return credentialAmount;
    }

    public void setCredentialAmount(BigDecimal credentialAmount) {
        this.credentialAmount = credentialAmount;
    }

    public BigDecimal getCredentialTotalAmount() {
        return credentialTotalAmount;
    }

    public void setCredentialTotalAmount(BigDecimal credentialTotalAmount) {
        this.credentialTotalAmount = credentialTotalAmount;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public long getDiscountRuleUid() {
        return discountRuleUid;
    }

    public void setDiscountRuleUid(long discountRuleUid) {
        this.discountRuleUid = discountRuleUid;
    }

    public Integer getPromotionRuleUserId() {
        return promotionRuleUserId;
    }

    public void setPromotionRuleUserId(Integer promotionRuleUserId) {
        this.promotionRuleUserId = promotionRuleUserId;
    }

    public void setCustomerPrivilegeCardItemId(Long customerPrivilegeCardItemId) {
        this.customerPrivilegeCardItemId = customerPrivilegeCardItemId;
    }
}
