/*
 * Holds one ordering round as a plain mutable bean with no logic of its own. PendingOrderItem
 * refers to it both through orderBatch and through orderBatchUid. The transfer history list is
 * stored and returned by reference, so a change made through either handle shows in the other.
 */
package cn.valririo.www.hostclient.objects;

import java.util.List;

/**
 * The round of ordering an item was added in: who added it and when, and the table transfers it
 * went through.
 */
public class OrderBatch {
    private String createdDateTime;
    private long cashierUid;
    private String guiders;
    /**
     * The accessors are isInitialOrder and setInitialOrder, so under JavaBeans naming the property
     * is initialOrder, not isInitialOrder.
     */
    private boolean isInitialOrder;
    private List<TableTransferRecord> tableTransferHistory;

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getGuiders() {
        return guiders;
    }

    public void setGuiders(String guiders) {
        this.guiders = guiders;
    }

    public boolean isInitialOrder() {
        return isInitialOrder;
    }

    public void setInitialOrder(boolean isInitialOrder) {
        this.isInitialOrder = isInitialOrder;
    }

    public List<TableTransferRecord> getTableTransferHistory() {
        return tableTransferHistory;
    }

    public void setTableTransferHistory(List<TableTransferRecord> tableTransferHistory) {
        this.tableTransferHistory = tableTransferHistory;
    }
}
