/*
 * Groups the composites one use of a discount model placed on basket lines, and adds up their
 * money. Composites add themselves to the list when built through DiscountComposite's public
 * constructor, and the getter hands out that same list, so callers can change it too. The two
 * totals differ: getTotalMoney counts each basket line once, while getTotalFinaOffsetMoney counts
 * every composite.
 */
package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** One use of a discount model, with the composites it put on the basket lines. */
public class DiscountCompositeGroup {
    private final DiscountModel discountModel;
    private final List<DiscountComposite> discountComposites = new ArrayList<>();
    /**
     * Both counters are primitives, so they read 0 until set.
     */
    private int expectedQuantity;
    private int useCount;
    /**
     * Starts as an empty list, but the setter takes whatever it is given, null included.
     */
    private List<ExpectedMatchedRuleItem> expectedRuleItems = new ArrayList<>();

    public DiscountCompositeGroup(DiscountModel discountModel) {
        this.discountModel = discountModel;
    }

    public DiscountModel getDiscountModel() {
        return discountModel;
    }

    public List<DiscountComposite> getDiscountComposites() {
        return discountComposites;
    }

    public int getExpectedQuantity() {
        return expectedQuantity;
    }

    public void setExpectedQuantity(int expectedQuantity) {
        this.expectedQuantity = expectedQuantity;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public List<ExpectedMatchedRuleItem> getExpectedRuleItems() {
        return expectedRuleItems;
    }

    public void setExpectedRuleItems(List<ExpectedMatchedRuleItem> expectedRuleItems) {
        this.expectedRuleItems = expectedRuleItems;
    }

    /** Money of the lines this group discounted, after all their discounts except those excluded. */
    public BigDecimal getTotalMoney(DiscountType excludeType, SubjectType subjectType) {
        // Starts at zero, so a group with no composites totals 0.
        BigDecimal total = BigDecimal.ZERO;
        // Lines are told apart with List.contains, that is by equals, which makes this quadratic
        // in the number of composites.
        List<BasketItem> seen = new ArrayList<>();
        for (DiscountComposite composite : discountComposites) {
            BasketItem item = composite.getBasketItem();
            // Skips null lines, and counts each line once even if several composites sit on it;
            // e.g. composites A and B on a line worth 10 plus C on a line worth 5 give 15, not 25.
            if (item != null && !seen.contains(item)) {
                seen.add(item);
                total = total.add(item.getTotalMoney(excludeType, null, subjectType));
            }
        }
        return total;
    }

    /** The money this group took off. */
    public BigDecimal getTotalFinaOffsetMoney() {
        // Adds each composite's discountMoney, skipping nulls, so amounts of 2, 1.5 and null give
        // 3.5; two composites on the same line are both counted here.
        BigDecimal total = BigDecimal.ZERO;
        for (DiscountComposite composite : discountComposites) {
            if (composite.getDiscountMoney() != null) {
                total = total.add(composite.getDiscountMoney());
            }
        }
        return total;
    }
}
