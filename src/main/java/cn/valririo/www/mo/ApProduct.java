package cn.valririo.www.mo;

import java.util.List;

public class ApProduct {
    private String discountDetails;
    private String sceneMarketingRule;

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
