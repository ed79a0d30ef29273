/*
 * Holds a promotion's identity, switches and schedule. isEffective reads enable, forCustomer, and
 * the start and end times, and passes the three strings to PromotionUtils.canUseRuleAtTheTime.
 */
package cn.leapad.valririo.checkout.domain;

import java.util.Date;

public class PromotionRule {
    /**
     * Primitive ids default to 0 when unset.
     */
    private long uid;
    private long userId;
    private String name;
    /**
     * In isEffective only 0 disables the rule; null or any other value counts as enabled.
     */
    private Integer enable;
    /**
     * A value of 1 limits the rule to members in isEffective; null or any other value leaves it
     * open to all.
     */
    private Integer forCustomer;
    /**
     * Both bounds are inclusive in isEffective, and a null bound leaves that side open.
     */
    private Date startDateTime;
    private Date endDateTime;
    /**
     * Read by canUseRuleAtTheTime: only the date fields of the cron expression limit the day; a
     * blank string places no limit.
     */
    private String cronExpression;
    /**
     * Days or spans, split by commas or semicolons; an entry that cannot be read is skipped.
     */
    private String excludeDateTime;
    /**
     * Daily windows; when set, a time outside every window turns the rule off.
     */
    private String cronTimeRanges;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Integer getForCustomer() {
        return forCustomer;
    }

    public void setForCustomer(Integer forCustomer) {
        this.forCustomer = forCustomer;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public String getCronTimeRanges() {
        return cronTimeRanges;
    }

    public void setCronTimeRanges(String cronTimeRanges) {
        this.cronTimeRanges = cronTimeRanges;
    }
}
