/*
 * Turns a pay method's surcharge rate into payment-discount composites, one per basket item whose
 * amount does not round to zero. The composites are appended to the list given to the constructor,
 * so the caller's list holds them after calculate. calculate also writes this method's summed
 * amount into the selling manager's state. Each composite carries a promotion rule built from the
 * surcharge rule's uid, user id and name.
 */
package app.checkout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.domain.PromotionRule;
import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.CalculateType;
import cn.leapad.valririo.checkout.vo.DiscountComposite;
import cn.leapad.valririo.checkout.vo.DiscountCompositeGroup;
import cn.leapad.valririo.checkout.vo.DiscountContext;
import cn.leapad.valririo.checkout.vo.DiscountMode;
import cn.leapad.valririo.checkout.vo.DiscountModel;
import cn.leapad.valririo.checkout.vo.DiscountModelType;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.checkout.vo.Paymethod;
import cn.leapad.valririo.checkout.vo.SubjectType;
import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * One pay method's surcharge on a checkout. The method's surcharge is a percentage (3 adds 3 %, -10 takes
 * 10 % off) of the part of each basket item that this method pays: its amount over what is due, or over all
 * the methods' amounts when they pay more than is due.
 */
public class OrderHolder {
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Gives the amount this method pays and the code its total is stored under.
     */
    private final Paymethod paymethod;
    /**
     * Gives the surcharge rate and the surcharge promotion rule's uid, user id and name.
     */
    private final SdkCustomerPayMethod payMethod;
    private final BigDecimal payAmount;
    private final BigDecimal total;
    /**
     * calculate adds to this list itself rather than returning new composites.
     */
    private final List<DiscountComposite> composites;

    public OrderHolder(Paymethod paymethod, SdkCustomerPayMethod payMethod, BigDecimal payAmount, BigDecimal total,
                       List<DiscountComposite> composites) {
        this.paymethod = paymethod;
        this.payMethod = payMethod;
        this.payAmount = payAmount;
        this.total = total;
        this.composites = composites;
    }

    /**
     * Adds one composite a basket item (discount money negative for a surcharge) to the composites and
     * stores the method's total, as a discount amount, in the sale state under the method's code.
     */
    public void calculate(DiscountContext context, DiscountResult result) {
        BigDecimal rate = payMethod.getSurcharge();
        BigDecimal paid = paymethod.getAmount();
        // With no rate, nothing paid or no payAmount, no composite is added and
        // paymentDiscountResult is not written for this code.
        if (rate == null || rate.signum() == 0 || paid == null || paid.signum() <= 0
                || payAmount == null || payAmount.signum() <= 0) {
            return;
        }
        // The larger of total and payAmount. For example, with total 100 and payAmount 80 the base
        // is 100.
        BigDecimal base = total != null && total.compareTo(payAmount) > 0 ? total : payAmount;
        // The share is capped at 1. Paying 30 of a base of 100 gives 0.30000000.
        BigDecimal share = paid.compareTo(base) >= 0 ? BigDecimal.ONE : paid.divide(base, 8, RoundingMode.HALF_UP);
        List<BasketItem> items = result.getDiscountBasketItems();
        if (items == null) {
            items = context.getBasketItems();
        }
        BigDecimal discountTotal = BigDecimal.ZERO;
        if (items != null) {
            for (BasketItem item : items) {
                BigDecimal money = item.getSellMoneyAfterDiscount();
                // Money 50, share 0.3 and rate 3 give 0.45, negated to -0.45. Rate -10 gives
                // +1.50, a real discount.
                BigDecimal discountMoney = money.multiply(share).multiply(rate).divide(HUNDRED, 2, RoundingMode.HALF_UP).negate();
                // For example, money 0.10 at share 0.3 and rate 3 rounds to 0.00 and gets no
                // composite.
                if (discountMoney.signum() == 0) {
                    continue;
                }
                composites.add(buildComposite(item, rate, discountMoney));
                discountTotal = discountTotal.add(discountMoney);
            }
        }
        if (paymethod.getCode() != null) {
            // The stored total sums the per-item amounts after each was rounded to cents.
            AppState.sellingManager.state.paymentDiscountResult.put(paymethod.getCode().longValue(), discountTotal);
        }
    }

    private DiscountComposite buildComposite(BasketItem item, BigDecimal rate, BigDecimal discountMoney) {
        DiscountCompositeGroup group = new DiscountCompositeGroup(new DiscountModel(DiscountModelType.PAYMENT_DISCOUNT));
        PromotionRule rule = new PromotionRule();
        // Each rule field is set only when the pay method has it, so otherwise the new rule keeps
        // its own default.
        if (payMethod.getSurchargePromotionRuleUid() != null) {
            rule.setUid(payMethod.getSurchargePromotionRuleUid());
        }
        if (payMethod.getSurchargePromotionRuleUserId() != null) {
            rule.setUserId(payMethod.getSurchargePromotionRuleUserId());
        }
        if (payMethod.getSurchargePromotionRule() != null) {
            rule.setName(payMethod.getSurchargePromotionRule().getName());
        }
        group.getDiscountModel().getPromotionRuleConfiguration().setPromotionRule(rule);
        DiscountComposite composite = new DiscountComposite(group, item);
        composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
        composite.setSubjectType(SubjectType.Sell);
        composite.setCalculateType(CalculateType.Money);
        composite.setDiscountMode(DiscountMode.No_Enjoy_Promotion);
        BigDecimal qty = item.getQuantity();
        composite.setQuantity(qty);
        // Rate 3 gives 103 and rate -10 gives 90.
        composite.setDiscount(HUNDRED.add(rate));
        composite.setDiscountMoney(discountMoney);
        // -0.45 over quantity 2 is -0.225, which HALF_UP rounds to -0.23. With no quantity or a
        // zero quantity, the whole amount is the price.
        composite.setDiscountPrice(qty == null || qty.signum() == 0 ? discountMoney
                : discountMoney.divide(qty, 2, RoundingMode.HALF_UP));
        return composite;
    }
}
