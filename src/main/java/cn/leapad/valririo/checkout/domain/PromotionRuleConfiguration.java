/*
 * Pairs a promotion rule with a customer pass product. PromotionComboGroup extends it, and
 * BasketItem checks its rule when choosing a fallback master group.
 */
package cn.leapad.valririo.checkout.domain;

public class PromotionRuleConfiguration {
    private PromotionRule promotionRule;
    private PassProduct customerPassProduct;

    public PromotionRule getPromotionRule() {
        return promotionRule;
    }

    public void setPromotionRule(PromotionRule promotionRule) {
        this.promotionRule = promotionRule;
    }

    public PassProduct getCustomerPassProduct() {
        return customerPassProduct;
    }

    public void setCustomerPassProduct(PassProduct customerPassProduct) {
        this.customerPassProduct = customerPassProduct;
    }
}
