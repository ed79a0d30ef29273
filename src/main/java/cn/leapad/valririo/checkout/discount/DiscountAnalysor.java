/*
 * Turns the discount groups of a DiscountResult into one DiscountAnalysis each, in the order
 * DiscountResult.getDiscountCompositeGroups gives them. For each group it adds up the money of its
 * composites, maps the group's model type to an activity type and, when the group's model carries
 * a promotion rule, takes the name and uids from that rule.
 */
package cn.leapad.valririo.checkout.discount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.leapad.valririo.checkout.domain.PromotionRule;
import cn.leapad.valririo.checkout.vo.ActivityType;
import cn.leapad.valririo.checkout.vo.DiscountAnalysis;
import cn.leapad.valririo.checkout.vo.DiscountComposite;
import cn.leapad.valririo.checkout.vo.DiscountCompositeGroup;
import cn.leapad.valririo.checkout.vo.DiscountContext;

/** Sums a priced basket per discount activity: one line per group, with its money off and how often it was used. */
public class DiscountAnalysor {
    private final DiscountContext context;
    private final DiscountResult result;

    public DiscountAnalysor(DiscountContext context, DiscountResult result) {
        this.context = context;
        this.result = result;
    }

    /**
     * Returns an empty list, not null, when no result was given; otherwise there is one entry per
     * group, even for a group whose money sums to zero.
     */
    public List<DiscountAnalysis> analyze() {
        List<DiscountAnalysis> analyses = new ArrayList<>();
        if (result == null) {
            return analyses;
        }
        for (DiscountCompositeGroup group : result.getDiscountCompositeGroups()) {
            BigDecimal money = BigDecimal.ZERO;
            for (DiscountComposite composite : group.getDiscountComposites()) {
                // A composite with no money set adds nothing rather than failing the sum.
                if (composite.getDiscountMoney() != null) {
                    money = money.add(composite.getDiscountMoney());
                }
            }
            DiscountAnalysis analysis = new DiscountAnalysis();
            analysis.setActivityType(activityType(group));
            // Groups built by DiscountService gain one use per composite, so a group spread over
            // three lines reports 3; a count of 0 still reports 1.
            analysis.setUsedTimes(Math.max(1, group.getUseCount()));
            analysis.setDiscountAmount(money);
            // Without a rule, the entry keeps null uids and takes the model type's enum name, such
            // as CUSTOMER_DISCOUNT, as its name.
            PromotionRule rule = group.getDiscountModel().getPromotionRuleConfiguration() == null ? null
                    : group.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule();
            if (rule != null) {
                analysis.setActivityName(rule.getName());
                analysis.setRuleUid(rule.getUid());
                analysis.setRuleUserId(rule.getUserId());
            } else {
                analysis.setActivityName(group.getDiscountModel().getDiscountModelType().name());
            }
            analyses.add(analysis);
        }
        return analyses;
    }

    /**
     * Model types not listed here, MANUAL_DISCOUNT among them, report as CUSTOMER_DISCOUNT.
     */
    private static ActivityType activityType(DiscountCompositeGroup group) {
        switch (group.getDiscountModel().getDiscountModelType()) {
            case PROMOTION_COMBO:
                return ActivityType.PROMOTION_COMBO;
            case PROMOTION_GROUP:
                return ActivityType.PROMOTION_GROUP;
            case PAYMENT_DISCOUNT:
                return ActivityType.PAYMENT_DISCOUNT;
            case PROMOTION_PRODUCT_DISCOUNT:
                return ActivityType.PROMOTION_PRODUCT_DISCOUNT;
            default:
                return ActivityType.CUSTOMER_DISCOUNT;
        }
    }
}
