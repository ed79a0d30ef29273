/*
 * Holds one gift entry tied to a chargeRuleUid: fixed amount and point gifts with their rate
 * counterparts, the uids of a gifted coupon, shopping card rule and pass product, and Integer
 * codes for gift type, reward type, cycle and times. All fields are nullable wrappers, and the
 * class only stores and returns them.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * tableName maps SyncChargeRuleGiftItem to the table chargeRuleGiftItem.
 */
public class SyncChargeRuleGiftItem {
    private Integer userId;
    /**
     * uid and chargeRuleUid are Long wrappers, so compare them with equals; == on two Long objects
     * compares references once values fall outside the small cached range.
     */
    private Long uid;
    private Long chargeRuleUid;
    /**
     * giftAmount and giftPoint are BigDecimals; use compareTo rather than equals, since equals
     * also compares scale and 5.0 is not equal to 5.00.
     */
    private BigDecimal giftAmount;
    private BigDecimal giftPoint;
    private Long giftCouponUid;
    /**
     * giftType, rewardType, rewardCycle and rewardTimes are plain Integer codes; this class gives
     * their values no meaning, and unboxing one that is unset throws NullPointerException.
     */
    private Integer giftType;
    private Integer rewardType;
    private Integer rewardCycle;
    private Integer rewardTimes;
    private Long giftShoppingCardRuleUid;
    private Long giftPassProductUid;
    /**
     * The rates sit beside the fixed amounts; nothing here chooses between them or checks their
     * range.
     */
    private BigDecimal giftAmountRate;
    private BigDecimal giftPointRate;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getChargeRuleUid() {
        return chargeRuleUid;
    }

    public void setChargeRuleUid(Long chargeRuleUid) {
        this.chargeRuleUid = chargeRuleUid;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public BigDecimal getGiftPoint() {
        return giftPoint;
    }

    public void setGiftPoint(BigDecimal giftPoint) {
        this.giftPoint = giftPoint;
    }

    public Long getGiftCouponUid() {
        return giftCouponUid;
    }

    public void setGiftCouponUid(Long giftCouponUid) {
        this.giftCouponUid = giftCouponUid;
    }

    public Integer getGiftType() {
        return giftType;
    }

    public void setGiftType(Integer giftType) {
        this.giftType = giftType;
    }

    public Integer getRewardType() {
        return rewardType;
    }

    public void setRewardType(Integer rewardType) {
        this.rewardType = rewardType;
    }

    public Integer getRewardCycle() {
        return rewardCycle;
    }

    public void setRewardCycle(Integer rewardCycle) {
        this.rewardCycle = rewardCycle;
    }

    public Integer getRewardTimes() {
        return rewardTimes;
    }

    public void setRewardTimes(Integer rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public Long getGiftShoppingCardRuleUid() {
        return giftShoppingCardRuleUid;
    }

    public void setGiftShoppingCardRuleUid(Long giftShoppingCardRuleUid) {
        this.giftShoppingCardRuleUid = giftShoppingCardRuleUid;
    }

    public Long getGiftPassProductUid() {
        return giftPassProductUid;
    }

    public void setGiftPassProductUid(Long giftPassProductUid) {
        this.giftPassProductUid = giftPassProductUid;
    }

    public BigDecimal getGiftAmountRate() {
        return giftAmountRate;
    }

    public void setGiftAmountRate(BigDecimal giftAmountRate) {
        this.giftAmountRate = giftAmountRate;
    }

    public BigDecimal getGiftPointRate() {
        return giftPointRate;
    }

    public void setGiftPointRate(BigDecimal giftPointRate) {
        this.giftPointRate = giftPointRate;
    }
}
