/*
 * Keeps the expected rule matches in one mutable list that starts empty, and removes every entry
 * of one promotion rule uid from it in place.
 */
package cn.leapad.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.List;

public class ExpectedMatchingRule {
    /**
     * Starts as an empty ArrayList, so the getter returns null only after
     * setExpectedRuleItems(null); callers share this very list, not a copy.
     */
    private List<ExpectedMatchedRuleItem> expectedRuleItems = new ArrayList<>();

    public List<ExpectedMatchedRuleItem> getExpectedRuleItems() {
        return expectedRuleItems;
    }

    public void setExpectedRuleItems(List<ExpectedMatchedRuleItem> expectedRuleItems) {
        this.expectedRuleItems = expectedRuleItems;
    }

    /** Drops the expected matches of the promotion rule with this uid. */
    public void removeExpectMatch(long promotionRuleUid) {
        // Walks from the end so that removing index i does not shift entries still to be checked:
        // with [A(5), B(5), C(7)] and uid 5, both A and B go and C stays.
        for (int i = expectedRuleItems.size() - 1; i >= 0; i--) {
            if (expectedRuleItems.get(i).getPromotionRuleUid() == promotionRuleUid) {
                // i is an int, so List.remove(int) drops by position, not by equality.
                expectedRuleItems.remove(i);
            }
        }
    }
}
