/*
 * Mutable summary of one activity's effect on a sale: its name and type, how many times it was
 * used, how much money it took off, and the uid and user id of its rule, the same pair
 * DiscountComposite reads from its rule. It holds data only and computes nothing.
 */
package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;

public class DiscountAnalysis {
    private String activityName;
    private ActivityType activityType;
    /**
     * A primitive int, so it reads 0 until set, while discountAmount stays null until set.
     */
    private int usedTimes;
    private BigDecimal discountAmount;
    /**
     * Both rule ids are boxed and may be null, as DiscountComposite's getters return null when no
     * rule is reachable.
     */
    private Long ruleUid;
    private Long ruleUserId;

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public int getUsedTimes() {
        return usedTimes;
    }

    public void setUsedTimes(int usedTimes) {
        this.usedTimes = usedTimes;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(Long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public Long getRuleUserId() {
        return ruleUserId;
    }

    public void setRuleUserId(Long ruleUserId) {
        this.ruleUserId = ruleUserId;
    }
}
