package cn.leapad.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.List;

public class ExpectedMatchingRule {
    private List<ExpectedMatchedRuleItem> expectedRuleItems = new ArrayList<>();

    public List<ExpectedMatchedRuleItem> getExpectedRuleItems() {
        return expectedRuleItems;
    }

    public void setExpectedRuleItems(List<ExpectedMatchedRuleItem> expectedRuleItems) {
        this.expectedRuleItems = expectedRuleItems;
    }

    /** Drops what the promotion expected once its line leaves the cart. */
    public void removeExpectMatch(long promotionUid) {
        expectedRuleItems.removeIf(item -> item.getPromotionUid() == promotionUid);
    }
}
