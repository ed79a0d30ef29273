/*
 * Carries one recharge rule, filled field by field through setters, with getters only for the uid,
 * required amount and its rate, gift amount, gift type, gift point and pay methods. A gift is
 * either fixed or, when a rate is set, derived per order by calculate, which overwrites giftAmount
 * and giftPoint in place. Call calculate before reading those two getters for an order, and again
 * for each new total, since the last call's result stays in the fields.
 */
package cn.valririo.www.mo;

import java.util.Date;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ChargeRule {
    private Long uid;
    private Long customerCategoryUid;
    /**
     * Read only through its getter; calculate reads neither this nor requireAmountRate.
     */
    private BigDecimal requireAmount;
    private int chargeType;
    private Long chargeShoppingCardRuleUid;
    /**
     * Either a fixed gift or the last value calculate derived from giftAmountRate; a later
     * setGiftAmount replaces a derived value.
     */
    private BigDecimal giftAmount;
    private Integer giftType;
    private Long giftShoppingCardRuleUid;
    private Date expiredDate;
    private int enable;
    private BigDecimal giftPoint;
    private Long giftCouponUid;
    private int showInEShop;
    private int showInRShop;
    private Long giftPassProductUid;
    private int rewardTimes;
    private String ruleName;
    /**
     * All pay methods are kept as one string; nothing here parses it.
     */
    private String paymethods;
    private String cronExpression;
    private BigDecimal requireAmountRate;
    private Integer ruleType;
    /**
     * Null keeps giftAmount fixed; otherwise a percent, so 5 means five in a hundred.
     */
    private BigDecimal giftAmountRate;
    /**
     * Same rule as giftAmountRate, applied to giftPoint.
     */
    private BigDecimal giftPointRate;
    private int sortOrder;
    private String chargeShoppingCardRuleName;
    private String giftShoppingCardRuleName;

    /**
     * For a recommended recharge rule (rates given in percent of the order total), works out the gift
     * amount and gift points that a recharge against totalAmount earns. Rules without a rate keep their fixed values.
     */
    public void calculate(BigDecimal totalAmount) {
        // totalAmount must be non-null whenever either rate is set, or the multiply throws; with
        // both rates null the method changes nothing.
        BigDecimal hundred = BigDecimal.valueOf(100);
        if (giftAmountRate != null) {
            // The rate is a percent, so the product is divided by 100 and rounded to two decimals
            // with HALF_EVEN: 250.00 at rate 5 gives 12.50, while 12.50 at rate 1 gives 0.125, a
            // tie, which rounds to the even 0.12.
            giftAmount = totalAmount.multiply(giftAmountRate).divide(hundred, 2, RoundingMode.HALF_EVEN);
        }
        if (giftPointRate != null) {
            // Points use the same two-decimal HALF_EVEN rounding, so fractional points can result,
            // for example 0.12 from 12.50 at rate 1.
            giftPoint = totalAmount.multiply(giftPointRate).divide(hundred, 2, RoundingMode.HALF_EVEN);
        }
    }

    public BigDecimal getRequireAmountRate() {
        return requireAmountRate;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public BigDecimal getRequireAmount() {
        return requireAmount;
    }

    public void setRequireAmount(BigDecimal requireAmount) {
        this.requireAmount = requireAmount;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setChargeShoppingCardRuleUid(Long chargeShoppingCardRuleUid) {
        this.chargeShoppingCardRuleUid = chargeShoppingCardRuleUid;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public Integer getGiftType() {
        return giftType;
    }

    public void setGiftType(Integer giftType) {
        this.giftType = giftType;
    }

    public void setGiftShoppingCardRuleUid(Long giftShoppingCardRuleUid) {
        this.giftShoppingCardRuleUid = giftShoppingCardRuleUid;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public BigDecimal getGiftPoint() {
        return giftPoint;
    }

    public void setGiftPoint(BigDecimal giftPoint) {
        this.giftPoint = giftPoint;
    }

    public void setGiftCouponUid(Long giftCouponUid) {
        this.giftCouponUid = giftCouponUid;
    }

    public void setShowInEShop(int showInEShop) {
        this.showInEShop = showInEShop;
    }

    public void setShowInRShop(int showInRShop) {
        this.showInRShop = showInRShop;
    }

    public void setGiftPassProductUid(Long giftPassProductUid) {
        this.giftPassProductUid = giftPassProductUid;
    }

    public void setRewardTimes(int rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getPaymethods() {
        return paymethods;
    }

    public void setPaymethods(String paymethods) {
        this.paymethods = paymethods;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public void setRequireAmountRate(BigDecimal requireAmountRate) {
        this.requireAmountRate = requireAmountRate;
    }

    public void setRuleType(Integer ruleType) {
        this.ruleType = ruleType;
    }

    public void setGiftAmountRate(BigDecimal giftAmountRate) {
        this.giftAmountRate = giftAmountRate;
    }

    public void setGiftPointRate(BigDecimal giftPointRate) {
        this.giftPointRate = giftPointRate;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setChargeShoppingCardRuleName(String chargeShoppingCardRuleName) {
        this.chargeShoppingCardRuleName = chargeShoppingCardRuleName;
    }

    public void setGiftShoppingCardRuleName(String giftShoppingCardRuleName) {
        this.giftShoppingCardRuleName = giftShoppingCardRuleName;
    }
}
