/*
 * One entry in a rule group's discount list: a product or category uid, discount figures and a
 * type, and a link to a product selection rule held both as a uid and as an object. Plain bean
 * with no logic.
 */
package cn.leapad.valririo.checkout.domain;

import java.math.BigDecimal;

public class PromotionProductDiscount {
    /**
     * Both uids are boxed and null when unset; nothing here requires one or the other.
     */
    private Long productUid;
    private Long categoryUid;
    /**
     * The discount, the discount price and the type are stored separately; nothing here keeps them
     * consistent.
     */
    private BigDecimal discount;
    private BigDecimal discountPrice;
    private Integer discountType;
    /**
     * The uid and the object are set on their own: setting one does not update the other, so
     * callers must keep them matching.
     */
    private Long promotionProductSelectionRuleUid;
    private PromotionProductSelectionRule promotionProductSelectionRule;

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Integer getDiscountType() {
        return discountType;
    }

    public void setDiscountType(Integer discountType) {
        this.discountType = discountType;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public PromotionProductSelectionRule getPromotionProductSelectionRule() {
        return promotionProductSelectionRule;
    }

    public void setPromotionProductSelectionRule(PromotionProductSelectionRule promotionProductSelectionRule) {
        this.promotionProductSelectionRule = promotionProductSelectionRule;
    }
}
