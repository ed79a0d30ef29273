package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.Map;

public class ExpectedMatchedRuleItem {
    private Map<ExpectedMatchingBindItem, BigDecimal> bindItemDict;
    private long promotionUid;

    public Map<ExpectedMatchingBindItem, BigDecimal> getBindItemDict() {
        return bindItemDict;
    }

    public void setBindItemDict(Map<ExpectedMatchingBindItem, BigDecimal> bindItemDict) {
        this.bindItemDict = bindItemDict;
    }

    public long getPromotionUid() {
        return promotionUid;
    }

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }
}
