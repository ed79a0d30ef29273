/*
 * Holds one shopping card rule as seven properties with plain accessors and no validation. Six
 * fields are wrapper types or String and start null, while allowDiffStoreUse is a primitive
 * boolean that starts false.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncShoppingCardRule {
    private Integer userId;
    private Long uid;
    private String name;
    /**
     * durationInDays is an Integer with no range check, so zero, negative and null values are
     * accepted as given.
     */
    private Integer durationInDays;
    private Integer enable;
    /**
     * payLimit is stored as given; the class never compares any payment against it.
     */
    private BigDecimal payLimit;
    private boolean allowDiffStoreUse;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDurationInDays() {
        return durationInDays;
    }

    public void setDurationInDays(Integer durationInDays) {
        this.durationInDays = durationInDays;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public BigDecimal getPayLimit() {
        return payLimit;
    }

    public void setPayLimit(BigDecimal payLimit) {
        this.payLimit = payLimit;
    }

    /**
     * The getter uses the get prefix rather than is; JavaBeans introspection still accepts a
     * get-prefixed method as the read method of a boolean property.
     */
    public boolean getAllowDiffStoreUse() {
        return allowDiffStoreUse;
    }

    public void setAllowDiffStoreUse(boolean allowDiffStoreUse) {
        this.allowDiffStoreUse = allowDiffStoreUse;
    }
}
