/*
 * Prices a basket in calculate: it picks the promotion rules in force whose coupon the sale
 * carries, then for each line clears earlier composites and adds manual, promotion or member
 * composites, each filed under a DiscountCompositeGroup in a map keyed by a string or by the rule
 * object. After the lines come the coupon money, the pay-method shares, the service fee and last
 * the rounding. Each of these reads totals from the lines as the earlier steps left them, so the
 * order must hold. getEnableDiscountRules runs the same matching without touching the lines, to
 * list what each rule would give. The shared instance holds only constants, so no state is kept
 * between calls.
 */
package cn.leapad.valririo.checkout.discount;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.leapad.valririo.checkout.discount.rule.promotion.PromotionProductDiscountSelector;
import cn.leapad.valririo.checkout.domain.PromotionProductDiscount;
import cn.leapad.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.leapad.valririo.checkout.domain.PromotionProductSelectionRule;
import cn.leapad.valririo.checkout.domain.PromotionRule;
import cn.leapad.valririo.checkout.domain.PromotionRuleConfiguration;
import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.CalculateType;
import cn.leapad.valririo.checkout.vo.DiscountComposite;
import cn.leapad.valririo.checkout.vo.DiscountCompositeGroup;
import cn.leapad.valririo.checkout.vo.DiscountContext;
import cn.leapad.valririo.checkout.vo.DiscountMode;
import cn.leapad.valririo.checkout.vo.DiscountModel;
import cn.leapad.valririo.checkout.vo.DiscountModelType;
import cn.leapad.valririo.checkout.vo.DiscountSwitch;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.leapad.valririo.checkout.vo.ExpectedMatchingBindItem;
import cn.leapad.valririo.checkout.vo.ExpectedMatchingRule;
import cn.leapad.valririo.checkout.vo.Paymethod;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.leapad.valririo.checkout.vo.SubjectType;

/**
 * The discount engine. Per line, a manual discount is applied first; then the lowest price among the
 * product promotions in force and the member's discount wins (they do not stack). Pay-method
 * discounts come off the whole sale, shared over the lines by their money. A rule bound to a
 * promotion coupon applies only when the sale uses that coupon. Last the rounding of the
 * amount due is worked out.
 */
public class DiscountService {
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final DiscountService instance = new DiscountService();

    public static DiscountService getInstance() {
        return instance;
    }

    /**
     * Each call starts from an empty result and a fresh group map, and the lines' old composites
     * are cleared, so calling it twice on the same context does not stack discounts.
     */
    public DiscountResult calculate(DiscountContext context) {
        DiscountResult result = new DiscountResult();
        result.setDiscountContext(context);
        // This is a new list holding the same line objects, so composites are added to the
        // context's own lines.
        List<BasketItem> items = new ArrayList<>(context.getBasketItems());
        result.setDiscountBasketItems(items);
        Map<Object, DiscountCompositeGroup> groups = new HashMap<>();
        List<PromotionProductDiscountGroup> rules = new ArrayList<>();
        for (PromotionProductDiscountGroup group : context.getPromotionRules()) {
            // A rule bound to a coupon (uid above 0) passes only if that uid is among the sale's
            // coupon uids; a rule with no coupon needs only to be in force, which is judged with
            // whether a customer is set.
            if (PromotionProductDiscountSelector.isEffective(group, context.getNow(), context.getCustomerUid() != null, true)
                    && (couponUid(group) <= 0 || context.getPromotionCouponUids().contains(couponUid(group)))) {
                rules.add(group);
            }
        }
        for (BasketItem item : items) {
            // Lines are cleared even when they are skipped next, so a line whose quantity dropped
            // to zero loses the discounts of an earlier run.
            item.clearDiscountComposites();
            if (item.getQuantity() == null || item.getQuantity().signum() == 0 || !item.isDiscountable()) {
                continue;
            }
            BigDecimal manual = item.getManualDiscount();
            // A rate of 100 means no manual discount; a rate of 90 on a 20.00 original price gives
            // a new unit price of 18.00.
            if (manual != null && manual.compareTo(HUNDRED) != 0) {
                BigDecimal base = item.getTotalOriginalPrice(null, null, null);
                addComposite(groups, "manual", DiscountModelType.MANUAL_DISCOUNT, null, item, DiscountType.ITEM_MANUAL_DISCOUNT,
                        manual, base.multiply(manual).divide(HUNDRED, 2, RoundingMode.HALF_UP));
            }
            // Runs after the manual composite is added, so getSellPriceAfterDiscount is read with
            // that composite already on the line.
            applyBestPrice(context, rules, groups, item);
        }
        // what the rules bound to the sale's coupons took off
        for (Map.Entry<Object, DiscountCompositeGroup> entry : groups.entrySet()) {
            // Only groups keyed by a rule object can be coupon groups; string keys such as manual,
            // customer and paymethod are passed over.
            if (entry.getKey() instanceof PromotionProductDiscountGroup && couponUid((PromotionProductDiscountGroup) entry.getKey()) > 0) {
                for (DiscountComposite composite : entry.getValue().getDiscountComposites()) {
                    result.setUsedCouponDiscountMoney(result.getUsedCouponDiscountMoney().add(composite.getDiscountMoney()));
                }
            }
        }
        // Runs after the line discounts, so each pay method spreads its money off over the lines'
        // money as discounted so far.
        for (Paymethod paymethod : context.getPaymethods()) {
            applyPaymethodDiscount(groups, items, paymethod);
        }
        BigDecimal rate = context.getServiceFeeRate();
        if (rate != null && rate.signum() != 0) {
            // The service fee is a percent of the lines' money after all discounts, pay methods
            // included: a rate of 10 on 84.50 gives 8.45.
            result.setServiceFee(result.getTotalMoney(null, null, null).multiply(rate).divide(HUNDRED, 2, RoundingMode.HALF_UP));
        }
        // This must come last: it reads the amount due, which includes the service fee just set,
        // and the rounding field is still zero at this point.
        result.setRounding(rounding(context, result));
        return result;
    }

    private void applyBestPrice(DiscountContext context, List<PromotionProductDiscountGroup> rules,
                                Map<Object, DiscountCompositeGroup> groups, BasketItem item) {
        // Every candidate price is worked from this unit price, and at most one of the promotion
        // or member discounts is added to the line.
        BigDecimal base = item.getSellPriceAfterDiscount();
        BigDecimal bestPrice = base;
        PromotionProductDiscountGroup bestRule = null;
        BigDecimal bestRate = null;
        for (PromotionProductDiscountGroup group : rules) {
            if (group.getPromotionProductDiscounts() == null) {
                continue;
            }
            for (PromotionProductDiscount discount : group.getPromotionProductDiscounts()) {
                if (!appliesTo(discount, item)) {
                    continue;
                }
                BigDecimal price = discountedPrice(base, discount);
                // Only a strictly lower price wins, so on a tie the rule met first keeps its
                // place.
                if (price != null && price.compareTo(bestPrice) < 0) {
                    bestPrice = price;
                    bestRule = group;
                    bestRate = discount.getDiscount();
                }
            }
        }
        BigDecimal memberRate = null;
        if (context.getCustomerUid() != null) {
            // A rate for the line's category takes precedence over the member's general rate.
            memberRate = context.getCustomerCategoryDiscounts().get(item.getCategoryUid());
            if (memberRate == null) {
                memberRate = context.getCustomerDiscount();
            }
        }
        // With no member, or a rate of 100 or more, there is no member discount.
        if (memberRate != null && memberRate.compareTo(HUNDRED) < 0) {
            BigDecimal memberPrice = base.multiply(memberRate).divide(HUNDRED, 2, RoundingMode.HALF_UP);
            // The member price must be strictly below the best promotion price: base 50.00,
            // promotion price 42.00 and rate 85 give 42.50, so the promotion is used.
            if (memberPrice.compareTo(bestPrice) < 0) {
                addComposite(groups, "customer", DiscountModelType.CUSTOMER_DISCOUNT, null, item, DiscountType.CUSTOMER_DISCOUNT, memberRate, memberPrice);
                return;
            }
        }
        if (bestRule != null) {
            // A fixed price carries no rate, so one is derived: price 30.00 on base 40.00 gives
            // 75.00; on a base of zero the rate stays null.
            if (bestRate == null && base.signum() != 0) {
                bestRate = bestPrice.multiply(HUNDRED).divide(base, 2, RoundingMode.HALF_UP);
            }
            addComposite(groups, bestRule, DiscountModelType.PROMOTION_PRODUCT_DISCOUNT, bestRule.getPromotionRule(), item,
                    DiscountType.PROMOTION_PRODUCT_DISCOUNT, bestRate, bestPrice);
        }
    }

    /** The uid of the promotion coupon the rule is bound to, 0 for a rule of no coupon. */
    private static long couponUid(PromotionProductDiscountGroup group) {
        return group.getPromotionCoupon() == null ? 0 : group.getPromotionCoupon().getUid();
    }

    /** A fixed discount price wins over a rate; rate 80 gives 80% of the price. */
    private static BigDecimal discountedPrice(BigDecimal base, PromotionProductDiscount discount) {
        // A fixed price of zero or less falls back to the rate, and null is returned when neither
        // is set, so the caller skips that discount.
        if (discount.getDiscountPrice() != null && discount.getDiscountPrice().signum() > 0) {
            return discount.getDiscountPrice().setScale(2, RoundingMode.HALF_UP);
        }
        if (discount.getDiscount() != null) {
            return base.multiply(discount.getDiscount()).divide(HUNDRED, 2, RoundingMode.HALF_UP);
        }
        return null;
    }

    static boolean appliesTo(PromotionProductDiscount discount, BasketItem item) {
        // The product uid is checked first, then the category uid, then the selection rule; the
        // first one set decides alone, and a discount with none of them matches every line.
        if (discount.getProductUid() != null && discount.getProductUid() > 0) {
            return discount.getProductUid().equals(item.getProductUid());
        }
        if (discount.getCategoryUid() != null && discount.getCategoryUid() > 0) {
            return discount.getCategoryUid().equals(item.getCategoryUid());
        }
        PromotionProductSelectionRule rule = discount.getPromotionProductSelectionRule();
        return rule == null || selects(rule, item);
    }

    /** Exceptions win over inclusions; includeAll takes every product not excepted. */
    static boolean selects(PromotionProductSelectionRule rule, BasketItem item) {
        if (contains(rule.getExceptProductUids(), item.getProductUid()) || contains(rule.getExceptCategoryUids(), item.getCategoryUid())) {
            return false;
        }
        if (item.getTagUids() != null) {
            // Tags are checked one by one, so a single excepted tag is enough to exclude the line.
            for (Long tag : item.getTagUids()) {
                if (contains(rule.getExceptTagUids(), tag)) {
                    return false;
                }
            }
        }
        if (rule.isIncludeAll()) {
            return true;
        }
        if (contains(rule.getIncludeProductUids(), item.getProductUid()) || contains(rule.getIncludeCategoryUids(), item.getCategoryUid())) {
            return true;
        }
        if (item.getTagUids() != null) {
            for (Long tag : item.getTagUids()) {
                if (contains(rule.getIncludeTagUids(), tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(List<Long> list, Long value) {
        // Null lists and null values count as not found, so unset rule fields neither include nor
        // except anything.
        return list != null && value != null && list.contains(value);
    }

    /** A discount that brings the unit price down to newPrice, as one composite of the group keyed by key. */
    private static void addComposite(Map<Object, DiscountCompositeGroup> groups, Object key, DiscountModelType modelType,
                                     PromotionRule rule, BasketItem item, DiscountType type, BigDecimal rate, BigDecimal newPrice) {
        // Money off is the line's money before this composite less the new price times the
        // quantity: sell money 60.00, quantity 3 and new price 18.00 give 54.00 after and 6.00
        // off.
        BigDecimal before = item.getSellMoneyAfterDiscount();
        BigDecimal after = newPrice.multiply(item.getQuantity()).setScale(2, RoundingMode.HALF_UP);
        // Fetching the group raises its use count, so each composite counts as one use.
        DiscountComposite composite = new DiscountComposite(group(groups, key, modelType, rule), item);
        composite.setDiscountType(type);
        composite.setSubjectType(SubjectType.Sell);
        composite.setCalculateType(CalculateType.Discount);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setQuantity(item.getQuantity());
        composite.setDiscount(rate);
        composite.setDiscountPrice(item.getSellPriceAfterDiscount().subtract(newPrice));
        composite.setDiscountMoney(before.subtract(after));
        composite.setCredentialPrice(newPrice);
        composite.setCredentialMoney(after);
        composite.setUseCount(1);
        item.addDiscountComposite(composite);
    }

    private static DiscountCompositeGroup group(Map<Object, DiscountCompositeGroup> groups, Object key, DiscountModelType modelType, PromotionRule rule) {
        DiscountCompositeGroup group = groups.get(key);
        if (group == null) {
            DiscountModel model = new DiscountModel(modelType);
            // Groups with a rule are keyed in the model by the rule's uid; the others by the
            // string key, such as manual or paymethod plus a code.
            model.setModelKey(rule == null ? String.valueOf(key) : String.valueOf(rule.getUid()));
            PromotionRuleConfiguration configuration = new PromotionRuleConfiguration();
            configuration.setPromotionRule(rule);
            // A configuration is always set, holding a null rule for the string keys;
            // DiscountAnalysor uses that null to fall back to the model type's name.
            model.setPromotionRuleConfiguration(configuration);
            group = new DiscountCompositeGroup(model);
            groups.put(key, group);
        }
        group.setUseCount(group.getUseCount() + 1);
        return group;
    }

    /**
     * A pay method with discount 95 takes 5% off the amount paid with it; the money off is shared
     * over the lines by their money, the last line with a quantity taking what is left after rounding.
     */
    private static void applyPaymethodDiscount(Map<Object, DiscountCompositeGroup> groups, List<BasketItem> items, Paymethod paymethod) {
        BigDecimal rate = paymethod.getDiscount();
        BigDecimal amount = paymethod.getAmount();
        // A rate of 100 or more, or an amount that is not positive, gives no discount.
        if (rate == null || rate.compareTo(HUNDRED) >= 0 || amount == null || amount.signum() <= 0) {
            return;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : items) {
            total = total.add(item.getSellMoneyAfterDiscount());
        }
        if (total.signum() <= 0) {
            return;
        }
        // Only the part of the amount the basket can absorb is discounted: an amount of 200.00 on
        // 150.00 of lines at rate 95 gives 7.50 off.
        BigDecimal off = amount.min(total).multiply(HUNDRED.subtract(rate)).divide(HUNDRED, 2, RoundingMode.HALF_UP);
        BigDecimal left = off;
        int last = items.size() - 1;
        // Finds the last line with a quantity, which takes the remainder so the shares add up to
        // exactly the money off.
        while (last > 0 && (items.get(last).getQuantity() == null || items.get(last).getQuantity().signum() == 0)) {
            last--;
        }
        for (int i = 0; i < items.size(); i++) {
            BasketItem item = items.get(i);
            if (item.getQuantity() == null || item.getQuantity().signum() == 0) {
                continue;
            }
            BigDecimal money = item.getSellMoneyAfterDiscount();
            // Shares follow line money: a 60.00 line out of 150.00 takes 7.50 × 60 / 150 = 3.00,
            // and min stops rounding from going past what is left.
            BigDecimal share = i == last ? left : off.multiply(money).divide(total, 2, RoundingMode.HALF_UP).min(left);
            left = left.subtract(share);
            // A line whose share rounds to zero gets no composite and adds no use to the group.
            if (share.signum() == 0) {
                continue;
            }
            // Pay methods with the same code share one group, so their uses add up.
            DiscountComposite composite = new DiscountComposite(group(groups, "paymethod" + paymethod.getCode(), DiscountModelType.PAYMENT_DISCOUNT, null), item);
            composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
            composite.setSubjectType(SubjectType.Sell);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountMode(DiscountMode.No_Enjoy_Promotion);
            composite.setQuantity(item.getQuantity());
            composite.setDiscount(rate);
            composite.setDiscountMoney(share);
            composite.setDiscountPrice(share.divide(item.getQuantity(), 2, RoundingMode.HALF_UP));
            composite.setCredentialMoney(money.subtract(share));
            composite.setCredentialPrice(composite.getCredentialMoney().divide(item.getQuantity(), 2, RoundingMode.HALF_UP));
            composite.setUseCount(1);
            item.addDiscountComposite(composite);
        }
    }

    /** Positive when the amount due goes down, negative when it goes up: 12.37 WIPE_ZERO_FEN gives 0.07. */
    private static BigDecimal rounding(DiscountContext context, DiscountResult result) {
        RoundingType type = context.getRoundingType();
        if (type == null || type == RoundingType.NONE) {
            return BigDecimal.ZERO;
        }
        BigDecimal amount = result.getTotalAmountWithoutPassDiscount();
        // When the switch is on for the user, money already paid is taken off first, so only the
        // rest is rounded.
        if (DiscountSwitch.openPaymethodRounding(context.getUserId())) {
            for (Paymethod paymethod : context.getPaymethods()) {
                if (paymethod.getPaidAmount() != null) {
                    amount = amount.subtract(paymethod.getPaidAmount());
                }
            }
        }
        // Nothing left to pay means no rounding.
        if (amount.signum() <= 0) {
            return BigDecimal.ZERO;
        }
        // The result is negative when the rounding type rounds up, which raises the amount due.
        return amount.subtract(type.round(amount));
    }

    /**
     * The rules in force that could apply to the basket: for each, the lines it matches, each with
     * the unit price the rule would give it.
     */
    public ExpectedMatchingRule getEnableDiscountRules(DiscountContext context) {
        ExpectedMatchingRule matching = new ExpectedMatchingRule();
        if (context == null) {
            return matching;
        }
        // Coupon binding is not checked here, and no line is skipped for its quantity or for not
        // being discountable.
        for (PromotionProductDiscountGroup group : context.getPromotionRules()) {
            if (group.getPromotionProductDiscounts() == null
                    || !PromotionProductDiscountSelector.isEffective(group, context.getNow(), context.getCustomerUid() != null, true)) {
                continue;
            }
            Map<ExpectedMatchingBindItem, BigDecimal> dict = new LinkedHashMap<>();
            for (BasketItem item : context.getBasketItems()) {
                for (PromotionProductDiscount discount : group.getPromotionProductDiscounts()) {
                    // Prices are worked from the original price, not the price after a manual
                    // discount, and only the first of the rule's discounts that matches the line
                    // counts.
                    BigDecimal price = appliesTo(discount, item) ? discountedPrice(item.getTotalOriginalPrice(null, null, null), discount) : null;
                    if (price != null) {
                        ExpectedMatchingBindItem bind = new ExpectedMatchingBindItem();
                        // A line with no product uid is bound as 0, and each line's quantity is
                        // stored against its bind entry.
                        bind.setProductUid(item.getProductUid() == null ? 0 : item.getProductUid());
                        bind.setExpectPrice(price);
                        dict.put(bind, item.getQuantity());
                        break;
                    }
                }
            }
            // A rule that matches no line is left out of the answer.
            if (!dict.isEmpty()) {
                ExpectedMatchedRuleItem ruleItem = new ExpectedMatchedRuleItem();
                ruleItem.setBindItemDict(dict);
                if (group.getPromotionRule() != null) {
                    ruleItem.setPromotionRuleUid(group.getPromotionRule().getUid());
                }
                matching.getExpectedRuleItems().add(ruleItem);
            }
        }
        return matching;
    }
}
