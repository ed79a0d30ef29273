/*
 * Picks out the product discount rule groups that may apply at a given moment.
 * getEffectDiscountRules asks the shared data provider for the store's groups and keeps those that
 * pass isEffective. isEffective checks the rule's enable flag, its member-only flag, whether the
 * group is bound to a coupon, and its start and end times, then hands the rule's calendar strings
 * to PromotionUtils.canUseRuleAtTheTime. The class holds no fields besides its single instance.
 */
package cn.leapad.valririo.checkout.discount.rule.promotion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.leapad.valririo.checkout.data.DataProvider;
import cn.leapad.valririo.checkout.data.DataProviderManager;
import cn.leapad.valririo.checkout.data.android.PromotionQuery;
import cn.leapad.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.leapad.valririo.checkout.domain.PromotionRule;

/** Picks the product discount rules that are in force. */
public class PromotionProductDiscountSelector {
    /**
     * Built eagerly when the class loads; the object has no fields of its own, so every caller
     * shares it without shared mutable state.
     */
    private static final PromotionProductDiscountSelector instance = new PromotionProductDiscountSelector();

    public static PromotionProductDiscountSelector getInstance() {
        return instance;
    }

    /**
     * The enabled rules of the store whose dates and times include now. Member-only rules are kept
     * only forCustomer, rules bound to a coupon only withCouponRules.
     */
    public List<PromotionProductDiscountGroup> getEffectDiscountRules(Integer userId, Date now, boolean forCustomer, boolean withCouponRules) {
        // A fresh list is returned on every path, so callers never get null and may add to it.
        List<PromotionProductDiscountGroup> result = new ArrayList<>();
        DataProvider provider = DataProviderManager.getDataProvider();
        if (provider == null) {
            // With no provider registered, callers get an empty list rather than an error.
            return result;
        }
        PromotionQuery query = new PromotionQuery();
        query.setUserId(userId);
        query.setWithBase(true);
        // isEffective checks each group's coupon again, so a coupon-bound group is dropped when
        // withCouponRules is false whatever the provider does with this flag.
        query.setWithPromotionCoupon(withCouponRules);
        List<PromotionProductDiscountGroup> rules = provider.getPromotionProductDiscounts(query);
        if (rules == null) {
            return result;
        }
        for (PromotionProductDiscountGroup group : rules) {
            if (isEffective(group, now, forCustomer, withCouponRules)) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * Throws NullPointerException for a null group; now must be non-null when the rule has a start
     * or end time. A null rule makes the group ineffective.
     */
    public static boolean isEffective(PromotionProductDiscountGroup group, Date now, boolean forCustomer, boolean withCouponRules) {
        PromotionRule rule = group.getPromotionRule();
        // Only an explicit 0 disables; a null enable flag counts as enabled.
        if (rule == null || (rule.getEnable() != null && rule.getEnable() == 0)) {
            return false;
        }
        if (!forCustomer && rule.getForCustomer() != null && rule.getForCustomer() == 1) {
            return false;
        }
        // A coupon whose uid is 0 or below counts as no coupon, so such a group stays in even
        // without coupon rules.
        if (!withCouponRules && group.getPromotionCoupon() != null && group.getPromotionCoupon().getUid() > 0) {
            return false;
        }
        // Both bounds are inclusive: at exactly the start or end instant neither before nor after
        // is true, so the check passes. A null bound leaves that side open.
        if (rule.getStartDateTime() != null && now.before(rule.getStartDateTime())) {
            return false;
        }
        if (rule.getEndDateTime() != null && now.after(rule.getEndDateTime())) {
            return false;
        }
        return PromotionUtils.canUseRuleAtTheTime(now, rule.getCronExpression(), rule.getExcludeDateTime(), rule.getCronTimeRanges());
    }
}
