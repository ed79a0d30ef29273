/*
 * Holds two Long uids, one for a cashier and one for a guider, each set independently and null by
 * default.
 */
package cn.leapad.valririo.sync.entity;

public class SyncEmployee {
    private Long cashierUid;
    private Long guiderUid;

    public Long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }
}
