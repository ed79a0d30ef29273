/*
 * Holds what DiscountService.calculate works out for a sale: the lines with their discount
 * composites, plus fees, the rounding, and point, coupon and card figures set through setters.
 * Money totals are summed from the lines on each call, and the amount due adds the fee fields and
 * extra fees on top of them, less the rounding. getDiscountCompositeGroups gathers the groups from
 * the lines' composites, and that list is what DiscountAnalysor reads. The copy constructor builds
 * new collections but shares the line objects, so a composite added to a line shows in both
 * results.
 */
package cn.leapad.valririo.checkout.discount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.leapad.valririo.checkout.vo.DiscountComposite;
import cn.leapad.valririo.checkout.vo.DiscountCompositeGroup;
import cn.leapad.valririo.checkout.vo.DiscountContext;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.checkout.vo.DiscountModelType;
import cn.leapad.valririo.checkout.vo.ShoppingCard;
import cn.leapad.valririo.checkout.vo.SubjectType;

/**
 * The priced basket. Totals are read from the lines each time, so a discount composite added to a
 * line later (a pay-method discount) shows in them at once.
 */
public class DiscountResult {
    private DiscountContext discountContext;
    /**
     * The getter hands out this same list object and the setter replaces it; every total walks it,
     * so whatever it holds at call time is what counts.
     */
    private List<BasketItem> discountBasketItems = new ArrayList<>();
    private BigDecimal serviceFee = BigDecimal.ZERO;
    private BigDecimal serviceTaxFee = BigDecimal.ZERO;
    private BigDecimal tipFee = BigDecimal.ZERO;
    private BigDecimal rounding = BigDecimal.ZERO;
    private BigDecimal customerRewardPoint = BigDecimal.ZERO;
    private BigDecimal appliedCustomerPoint = BigDecimal.ZERO;
    private BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
    private BigDecimal usedCouponDiscountMoney = BigDecimal.ZERO;
    /**
     * Extra fees by key; each value is added to the amount due in
     * getTotalAmountWithoutPassDiscount.
     */
    private Map<String, BigDecimal> additionalFees = new HashMap<>();
    private List<ShoppingCard> shoppingCardUseMoney = new ArrayList<>();
    private List<CustomerPrivilegeCard> customerPrivilegeCardUsedResult = new ArrayList<>();

    public DiscountResult() {
    }

    /**
     * The lists and the fee map are copied into new collections, so adding or removing lines or
     * fees on one leaves the other alone, but the BasketItem, card and BigDecimal objects
     * themselves are shared.
     */
    public DiscountResult(DiscountResult other) {
        this.discountContext = other.discountContext;
        this.discountBasketItems = new ArrayList<>(other.discountBasketItems);
        this.serviceFee = other.serviceFee;
        this.serviceTaxFee = other.serviceTaxFee;
        this.tipFee = other.tipFee;
        this.rounding = other.rounding;
        this.customerRewardPoint = other.customerRewardPoint;
        this.appliedCustomerPoint = other.appliedCustomerPoint;
        this.appliedMoneyFromCustomerPoint = other.appliedMoneyFromCustomerPoint;
        this.usedCouponDiscountMoney = other.usedCouponDiscountMoney;
        this.additionalFees = new HashMap<>(other.additionalFees);
        this.shoppingCardUseMoney = new ArrayList<>(other.shoppingCardUseMoney);
        this.customerPrivilegeCardUsedResult = new ArrayList<>(other.customerPrivilegeCardUsedResult);
    }

    /**
     * Sums each line's original money, passing the three filters to the lines unchanged; the
     * callers in this code pass null for all three.
     */
    public BigDecimal getTotalOriginalMoney(DiscountType excludeType, DiscountModelType excludeModel, SubjectType subjectType) {
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : discountBasketItems) {
            total = total.add(item.getTotalOriginalMoney(excludeType, excludeModel, subjectType));
        }
        return total;
    }

    /**
     * Sums each line's money after its discounts; DiscountService calls it with all three filters
     * null to get the base for the service fee.
     */
    public BigDecimal getTotalMoney(DiscountType excludeType, DiscountModelType excludeModel, SubjectType subjectType) {
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : discountBasketItems) {
            total = total.add(item.getTotalMoney(excludeType, excludeModel, subjectType));
        }
        return total;
    }

    /**
     * Tax has no field of its own: it is summed from the lines on every call, with all three
     * filters null.
     */
    public BigDecimal getTaxFee() {
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : discountBasketItems) {
            total = total.add(item.getTotalTaxMoney(null, null, null));
        }
        return total;
    }

    /** The amount due: lines after discounts, plus tax, service fee, tip and extra fees, less the rounding. */
    public BigDecimal getTotalAmountWithoutPassDiscount() {
        BigDecimal total = getTotalMoney(null, null, null).add(getTaxFee()).add(serviceFee).add(serviceTaxFee).add(tipFee);
        for (BigDecimal fee : additionalFees.values()) {
            total = total.add(fee);
        }
        // A positive rounding lowers the amount due and a negative one raises it; DiscountService
        // reads this amount to work out the rounding while the field is still zero.
        return total.subtract(rounding);
    }

    /**
     * An unknown key gives zero, not null.
     */
    public BigDecimal getTotalAdditionalFee(String key) {
        BigDecimal fee = additionalFees.get(key);
        return fee == null ? BigDecimal.ZERO : fee;
    }

    /**
     * Replaces any fee already under the key rather than adding to it.
     */
    public void setAdditionalFee(String key, BigDecimal fee) {
        additionalFees.put(key, fee);
    }

    /** Every discount group used on the lines, each once, in the order first met. */
    public List<DiscountCompositeGroup> getDiscountCompositeGroups() {
        List<DiscountCompositeGroup> groups = new ArrayList<>();
        for (BasketItem item : discountBasketItems) {
            for (DiscountComposite composite : item.getDiscountComposites()) {
                DiscountCompositeGroup group = composite.getDiscountCompositeGroup();
                // A composite with no group is left out, and a group shared by many lines is
                // listed once, found through the group's equals.
                if (group != null && !groups.contains(group)) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * Gives the same list as getDiscountCompositeGroups, built anew on each call.
     */
    public List<DiscountCompositeGroup> getTotalFinalOffset() {
        return getDiscountCompositeGroups();
    }

    public DiscountContext getDiscountContext() {
        return discountContext;
    }

    public void setDiscountContext(DiscountContext discountContext) {
        this.discountContext = discountContext;
    }

    public List<BasketItem> getDiscountBasketItems() {
        return discountBasketItems;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show in every total.
     */
    public void setDiscountBasketItems(List<BasketItem> discountBasketItems) {
        this.discountBasketItems = discountBasketItems;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getServiceTaxFee() {
        return serviceTaxFee;
    }

    public void setServiceTaxFee(BigDecimal serviceTaxFee) {
        this.serviceTaxFee = serviceTaxFee;
    }

    public BigDecimal getTipFee() {
        return tipFee;
    }

    public void setTipFee(BigDecimal tipFee) {
        this.tipFee = tipFee;
    }

    /**
     * Positive when the amount due is rounded down and negative when it is rounded up; it is
     * subtracted in getTotalAmountWithoutPassDiscount.
     */
    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public BigDecimal getAppliedCustomerPoint() {
        return appliedCustomerPoint;
    }

    public void setAppliedCustomerPoint(BigDecimal appliedCustomerPoint) {
        this.appliedCustomerPoint = appliedCustomerPoint;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public BigDecimal getUsedCouponDiscountMoney() {
        return usedCouponDiscountMoney;
    }

    public void setUsedCouponDiscountMoney(BigDecimal usedCouponDiscountMoney) {
        this.usedCouponDiscountMoney = usedCouponDiscountMoney;
    }

    public List<ShoppingCard> getShoppingCardUseMoney() {
        return shoppingCardUseMoney;
    }

    public void setShoppingCardUseMoney(List<ShoppingCard> shoppingCardUseMoney) {
        this.shoppingCardUseMoney = shoppingCardUseMoney;
    }

    public List<CustomerPrivilegeCard> getCustomerPrivilegeCardUsedResult() {
        return customerPrivilegeCardUsedResult;
    }

    public void setCustomerPrivilegeCardUsedResult(List<CustomerPrivilegeCard> customerPrivilegeCardUsedResult) {
        this.customerPrivilegeCardUsedResult = customerPrivilegeCardUsedResult;
    }
}
