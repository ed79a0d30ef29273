/*
 * Describes where a discount comes from: a kind fixed at construction, an optional key and the
 * rule configuration that DiscountComposite walks to find its rule.
 */
package cn.leapad.valririo.checkout.vo;

import cn.leapad.valririo.checkout.domain.PromotionRuleConfiguration;

/** What a discount comes from: its kind, the rule configuration behind it and a key telling apart its uses. */
public class DiscountModel {
    /**
     * Has no setter, so a model keeps the kind it was built with.
     */
    private DiscountModelType discountModelType;
    /**
     * Null until set.
     */
    private String modelKey;
    /**
     * Starts as a new empty configuration, so DiscountComposite's rule lookup finds a
     * configuration unless this is set to null.
     */
    private PromotionRuleConfiguration promotionRuleConfiguration = new PromotionRuleConfiguration();

    public DiscountModel(DiscountModelType discountModelType) {
        this.discountModelType = discountModelType;
    }

    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    public String getModelKey() {
        return modelKey;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public PromotionRuleConfiguration getPromotionRuleConfiguration() {
        return promotionRuleConfiguration;
    }

    public void setPromotionRuleConfiguration(PromotionRuleConfiguration promotionRuleConfiguration) {
        this.promotionRuleConfiguration = promotionRuleConfiguration;
    }
}
