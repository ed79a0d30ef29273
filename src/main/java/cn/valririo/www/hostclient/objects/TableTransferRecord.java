/*
 * A mutable bean for one table transfer: the source and target tables by uid and name, the time,
 * the cashier uid and the device id. Fields are set and read only through their accessors, with no
 * checks.
 */
package cn.valririo.www.hostclient.objects;

public class TableTransferRecord {
    private long uid;
    private long fromTableUid;
    /**
     * The table names are stored as strings beside the uids; nothing here looks them up or checks
     * them against the uids.
     */
    private String fromTableName;
    private long toTableUid;
    private String toTableName;
    /**
     * The operate time is a string, with no parsing or format check.
     */
    private String operateTime;
    private long cashierUid;
    /**
     * Together with cashierUid, this records who made the transfer and from which device.
     */
    private String deviceId;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getFromTableUid() {
        return fromTableUid;
    }

    public void setFromTableUid(long fromTableUid) {
        this.fromTableUid = fromTableUid;
    }

    public String getFromTableName() {
        return fromTableName;
    }

    public void setFromTableName(String fromTableName) {
        this.fromTableName = fromTableName;
    }

    public long getToTableUid() {
        return toTableUid;
    }

    public void setToTableUid(long toTableUid) {
        this.toTableUid = toTableUid;
    }

    public String getToTableName() {
        return toTableName;
    }

    public void setToTableName(String toTableName) {
        this.toTableName = toTableName;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
