/*
 * Mutable bean pairing an identifier with a Long user id and a BigDecimal amount; nothing checks
 * sign or scale, and all three start null.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncCustomerDepositRule {
    private Long uid;
    private Long userId;
    private BigDecimal depositAmount;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public BigDecimal getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(BigDecimal depositAmount) {
        this.depositAmount = depositAmount;
    }
}
