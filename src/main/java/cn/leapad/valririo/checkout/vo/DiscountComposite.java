/*
 * Each discount belongs to a DiscountCompositeGroup and a BasketItem that never change after
 * construction. The public constructor adds the new composite to its group's list, so that group's
 * totals include it. The rule uid and user id are not stored but looked up on each call through
 * group, model and rule configuration, returning null when the group or configuration is missing.
 * The amounts are plain fields: no setter derives one from another, so callers must set each one
 * they need.
 */
package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;

import cn.leapad.valririo.checkout.domain.PromotionRule;
import cn.leapad.valririo.checkout.domain.PromotionRuleConfiguration;

/** One discount on one basket line: how much per unit and in all, and the rule it came from. */
public class DiscountComposite {
    /**
     * May be null; then the composite joins no group and both rule getters return null.
     */
    private final DiscountCompositeGroup discountCompositeGroup;
    private final BasketItem basketItem;
    private DiscountType discountType;
    private SubjectType subjectType;
    private CalculateType calculateType;
    private DiscountMode discountMode;
    /**
     * Quantity, discount, prices and money are independent fields that start null; setting
     * quantity and discountPrice does not fill discountMoney.
     */
    private BigDecimal quantity;
    private BigDecimal discount;
    private BigDecimal discountPrice;
    private BigDecimal discountMoney;
    private BigDecimal credentialPrice;
    private BigDecimal credentialMoney;
    /**
     * Null unless the discount came through a privilege card entry.
     */
    private Long customerPrivilegeCardItemId;
    /**
     * Kept apart from the group's own useCount; setting one does not change the other.
     */
    private int useCount;

    /**
     * Always joins the group, so building two composites for the same line adds two entries and
     * both count in the group's totals.
     */
    public DiscountComposite(DiscountCompositeGroup discountCompositeGroup, BasketItem basketItem) {
        this(discountCompositeGroup, basketItem, true);
    }

    /**
     * With joinGroup false the composite still points at its group and finds its rule, but is
     * missing from the group's list, so getTotalMoney and getTotalFinaOffsetMoney leave it out.
     */
    DiscountComposite(DiscountCompositeGroup discountCompositeGroup, BasketItem basketItem, boolean joinGroup) {
        this.discountCompositeGroup = discountCompositeGroup;
        this.basketItem = basketItem;
        if (discountCompositeGroup != null && joinGroup) {
            // The composite enters the list before any amount is set, so until its setters run the
            // group sees it with null amounts, which getTotalFinaOffsetMoney skips.
            discountCompositeGroup.getDiscountComposites().add(this);
        }
    }

    public DiscountCompositeGroup getDiscountCompositeGroup() {
        return discountCompositeGroup;
    }

    public BasketItem getBasketItem() {
        return basketItem;
    }

    /**
     * Walks group, then model, then configuration, returning null at a missing group or a null
     * configuration; DiscountModel starts with a new configuration, so it is null only if set to
     * null.
     */
    private PromotionRule rule() {
        if (discountCompositeGroup == null) {
            return null;
        }
        PromotionRuleConfiguration configuration = discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration();
        return configuration == null ? null : configuration.getPromotionRule();
    }

    /**
     * Not cached: each call looks the rule up again, so a later setPromotionRuleConfiguration on
     * the model shows here at once.
     */
    public Long getPromotionRuleUid() {
        PromotionRule rule = rule();
        return rule == null ? null : rule.getUid();
    }

    public Long getPromotionRuleUserId() {
        PromotionRule rule = rule();
        return rule == null ? null : rule.getUserId();
    }

    public DiscountType getDiscountType() {
        return discountType;
    }

    public void setDiscountType(DiscountType discountType) {
        this.discountType = discountType;
    }

    public SubjectType getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(SubjectType subjectType) {
        this.subjectType = subjectType;
    }

    public CalculateType getCalculateType() {
        return calculateType;
    }

    public void setCalculateType(CalculateType calculateType) {
        this.calculateType = calculateType;
    }

    public DiscountMode getDiscountMode() {
        return discountMode;
    }

    public void setDiscountMode(DiscountMode discountMode) {
        this.discountMode = discountMode;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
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

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public BigDecimal getCredentialPrice() {
        return credentialPrice;
    }

    public void setCredentialPrice(BigDecimal credentialPrice) {
        this.credentialPrice = credentialPrice;
    }

    public BigDecimal getCredentialMoney() {
        return credentialMoney;
    }

    public void setCredentialMoney(BigDecimal credentialMoney) {
        this.credentialMoney = credentialMoney;
    }

    public Long getCustomerPrivilegeCardItemId() {
        return customerPrivilegeCardItemId;
    }

    public void setCustomerPrivilegeCardItemId(Long customerPrivilegeCardItemId) {
        this.customerPrivilegeCardItemId = customerPrivilegeCardItemId;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }
}
