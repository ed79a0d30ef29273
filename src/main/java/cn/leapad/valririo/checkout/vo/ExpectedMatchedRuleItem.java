/*
 * Pairs a promotion rule uid with a map from bound items to BigDecimal amounts;
 * ExpectedMatchingRule holds a list of these and removes them by that uid.
 */
package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.Map;

public class ExpectedMatchedRuleItem {
    private long promotionRuleUid;
    /**
     * Keys compare by identity, since ExpectedMatchingBindItem defines no equals or hashCode, so a
     * lookup needs the very instance that was put.
     */
    private Map<ExpectedMatchingBindItem, BigDecimal> bindItemDict;

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public Map<ExpectedMatchingBindItem, BigDecimal> getBindItemDict() {
        return bindItemDict;
    }

    public void setBindItemDict(Map<ExpectedMatchingBindItem, BigDecimal> bindItemDict) {
        this.bindItemDict = bindItemDict;
    }
}
