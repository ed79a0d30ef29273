/*
 * One product of an appointment: its uid, discount details and scene marketing rule as strings.
 * All three have getters, and only the rule can be set.
 */
package cn.valririo.www.mo;

import java.util.List;

public class ApProduct {
    private Long productUid;
    private String discountDetails;
    private String sceneMarketingRule;

    public Long getProductUid() {
        return productUid;
    }

    public String getDiscountDetails() {
        return discountDetails;
    }

    public String getSceneMarketingRule() {
        return sceneMarketingRule;
    }

    public void setSceneMarketingRule(String sceneMarketingRule) {
        this.sceneMarketingRule = sceneMarketingRule;
    }
}
