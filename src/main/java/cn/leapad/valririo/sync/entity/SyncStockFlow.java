/*
 * Exposes eight stock flow values through getters only, so callers cannot change an instance and
 * its fields can be filled only through reflection. uid, type and both user ids are primitives
 * that read 0 when unset, while datetime, remark and the two BigDecimal totals read null.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

/** A stock flow (transfer, stock-in, stock-out) as the server lists it by uid. */
public class SyncStockFlow {
    private long uid;
    private int type;
    private String datetime;
    private String remark;
    /**
     * fromUserId and toUserId are primitive long, whereas most entities in this package keep
     * userId as a nullable Integer.
     */
    private long fromUserId;
    private long toUserId;
    private BigDecimal totalAmount;
    private BigDecimal totalQuantity;

    public long getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getRemark() {
        return remark;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }
}
