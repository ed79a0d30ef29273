/*
 * Write-only record of one operation on a hung order: the cashier and the time, an int type, a
 * remark, the added items, the uids of cancelled items, and item quantities.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class OperateDtoRecord implements Serializable {
    private long updateCashierUid;
    /**
     * Wildcard-typed, so a list of any element type is accepted and the compiler checks nothing
     * about its contents.
     */
    private List<?> addItems;
    /**
     * A primitive int, so a type that was never set reads 0.
     */
    private int type;
    private String operateRemark;
    /**
     * The set is stored as passed, not copied, so later edits to the caller's set show up in this
     * record.
     */
    private Set<Long> cancelItemUidSet;
    private List<ReturnBackItemQuantityItem> items;
    /**
     * A primitive long that defaults to 0 when never set.
     */
    private long hangOrderUid;
    private String updateDateTime;

    public void setUpdateCashierUid(long updateCashierUid) {
        this.updateCashierUid = updateCashierUid;
    }

    public void setAddItems(List<?> addItems) {
        this.addItems = addItems;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOperateRemark(String operateRemark) {
        this.operateRemark = operateRemark;
    }

    public void setCancelItemUidSet(Set<Long> cancelItemUidSet) {
        this.cancelItemUidSet = cancelItemUidSet;
    }

    public void setItems(List<ReturnBackItemQuantityItem> items) {
        this.items = items;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
