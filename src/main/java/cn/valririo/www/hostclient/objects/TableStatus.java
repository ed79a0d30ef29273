/*
 * A mutable bean for a table's open state, sent in
 * ChangeTableStatusAndPendingOrderSimpleDto.tableStatuses and removed by uid through that DTO's
 * deleteTableStatusUIds. Combined tables are held as a nested list of further TableStatus objects,
 * which both serialization and clone walk into. clone gives a copy whose group list can be changed
 * on its own, while the grouped entries themselves stay shared. The nested
 * TableStatusAdditionalInfo describes the flags that the additionalInfo string carries as JSON.
 */
package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The open state of one table on the host: its status, the row version locks refer to, the
 * source of its order and the tables combined with it (groupTableStatuses).
 */
public class TableStatus implements Cloneable, java.io.Serializable {
    private long uid;
    private long tableUid;
    /**
     * rowVersion is a plain long with no increment or comparison here; it changes only through
     * setRowVersion.
     */
    private long rowVersion;
    private TableInStatus status;
    /**
     * groupUid and groupTableStatuses describe the same grouping, but nothing here keeps them in
     * step, and groupTableStatuses may be null.
     */
    private long groupUid;
    private List<TableStatus> groupTableStatuses;
    private PendingOrderSourceType sourceType;
    private long sourceUid;
    private String sourceNumber;
    private String markNo;
    /**
     * An int, so an unset people count reads 0, unlike the nullable Integer peopleCount on
     * PrintDataSource.
     */
    private int peopleCount;
    private BigDecimal deposit;
    /**
     * Held by reference and not copied by clone, so the original and its copy share the same
     * LianTaiConfig object.
     */
    private LianTaiConfig lianTaiConfig;
    private long openTableCashierUid;
    /**
     * The getter isPrepare and the setter setPrepare make the bean property name prepare rather
     * than isPrepare under JavaBeans naming.
     */
    private boolean isPrepare;
    private String remark;
    /** The guider(s) serving the table, as JSON. */
    private String guiders;
    /**
     * A JSON string shaped like TableStatusAdditionalInfo; this class stores it as text and never
     * parses it.
     */
    private String additionalInfo;
    private String createdDateTime;
    private String updatedDateTime;
    private String busiCreateDateTime;
    private long pendingOrderUid;
    private String utcCreatedDateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public long getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public TableInStatus getStatus() {
        return status;
    }

    public void setStatus(TableInStatus status) {
        this.status = status;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public List<TableStatus> getGroupTableStatuses() {
        return groupTableStatuses;
    }

    public void setGroupTableStatuses(List<TableStatus> groupTableStatuses) {
        this.groupTableStatuses = groupTableStatuses;
    }

    public PendingOrderSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(PendingOrderSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public long getSourceUid() {
        return sourceUid;
    }

    public void setSourceUid(long sourceUid) {
        this.sourceUid = sourceUid;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public void setSourceNumber(String sourceNumber) {
        this.sourceNumber = sourceNumber;
    }

    public String getMarkNo() {
        return markNo;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public LianTaiConfig getLianTaiConfig() {
        return lianTaiConfig;
    }

    public void setLianTaiConfig(LianTaiConfig lianTaiConfig) {
        this.lianTaiConfig = lianTaiConfig;
    }

    public long getOpenTableCashierUid() {
        return openTableCashierUid;
    }

    public void setOpenTableCashierUid(long openTableCashierUid) {
        this.openTableCashierUid = openTableCashierUid;
    }

    public boolean isPrepare() {
        return isPrepare;
    }

    public void setPrepare(boolean isPrepare) {
        this.isPrepare = isPrepare;
    }

    public String getGuiders() {
        return guiders;
    }

    public void setGuiders(String guiders) {
        this.guiders = guiders;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    public String getBusiCreateDateTime() {
        return busiCreateDateTime;
    }

    public void setBusiCreateDateTime(String busiCreateDateTime) {
        this.busiCreateDateTime = busiCreateDateTime;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        this.pendingOrderUid = pendingOrderUid;
    }

    public String getUtcCreatedDateTime() {
        return utcCreatedDateTime;
    }

    public void setUtcCreatedDateTime(String utcCreatedDateTime) {
        this.utcCreatedDateTime = utcCreatedDateTime;
    }

    /**
     * A shallow copy from Object.clone with one deeper step: the group list is replaced by a new
     * ArrayList holding the same elements. For a table grouped with A and B, adding C to the
     * copy's list leaves the original's list at [A, B], but calling setPeopleCount on the copy's A
     * also changes the original's A. A null group list stays null in the copy.
     */
    @Override
    public TableStatus clone() {
        try {
            TableStatus copy = (TableStatus) super.clone();
            if (groupTableStatuses != null) {
                copy.groupTableStatuses = new ArrayList<>(groupTableStatuses);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Flags kept as JSON in additionalInfo.
     */
    public static class TableStatusAdditionalInfo {
        /**
         * The is-prefixed getter and the setPrintPreOrderTicket setter give the bean property name
         * printPreOrderTicket; the flag is false on a new instance.
         */
        private boolean isPrintPreOrderTicket;

        public boolean isPrintPreOrderTicket() {
            return isPrintPreOrderTicket;
        }

        public void setPrintPreOrderTicket(boolean isPrintPreOrderTicket) {
            this.isPrintPreOrderTicket = isPrintPreOrderTicket;
        }
    }
}
