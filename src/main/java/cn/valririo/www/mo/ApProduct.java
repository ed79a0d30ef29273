package cn.valririo.www.mo;

import java.util.List;

public class ApProduct {
    private List<Object> discountDetails;
    private String sceneMarketingRule;

    public List<Object> getDiscountDetails() {
        return discountDetails;
    }

    public String getSceneMarketingRule() {
        return sceneMarketingRule;
    }

    public void setSceneMarketingRule(String sceneMarketingRule) {
        this.sceneMarketingRule = sceneMarketingRule;
    }
}
