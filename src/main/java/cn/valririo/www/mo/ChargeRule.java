package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

public class ChargeRule {
    private Long uid;
    private Long customerCategoryUid;
    private BigDecimal requireAmount;
    private String chargeType;
    private Long chargeShoppingCardRuleUid;
    private BigDecimal giftAmount;
    private Integer giftType;
    private Long giftShoppingCardRuleUid;
    private String expiredDate;
    private String enable;
    private BigDecimal giftPoint;
    private Long giftCouponUid;
    private String showInEShop;
    private String showInRShop;
    private Long giftPassProductUid;
    private int rewardTimes;
    private String ruleName;
    private String paymethods;
    private String cronExpression;
    private BigDecimal requireAmountRate;
    private String ruleType;
    private BigDecimal giftAmountRate;
    private BigDecimal giftPointRate;
    private String sortOrder;
    private String chargeShoppingCardRuleName;
    private String giftShoppingCardRuleName;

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

    public void setChargeType(String chargeType) {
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

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setEnable(String enable) {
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

    public void setShowInEShop(String showInEShop) {
        this.showInEShop = showInEShop;
    }

    public void setShowInRShop(String showInRShop) {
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

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public void setGiftAmountRate(BigDecimal giftAmountRate) {
        this.giftAmountRate = giftAmountRate;
    }

    public void setGiftPointRate(BigDecimal giftPointRate) {
        this.giftPointRate = giftPointRate;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setChargeShoppingCardRuleName(String chargeShoppingCardRuleName) {
        this.chargeShoppingCardRuleName = chargeShoppingCardRuleName;
    }

    public void setGiftShoppingCardRuleName(String giftShoppingCardRuleName) {
        this.giftShoppingCardRuleName = giftShoppingCardRuleName;
    }
}
