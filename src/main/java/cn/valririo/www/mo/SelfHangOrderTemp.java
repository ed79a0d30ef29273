/*
 * Holds one hang order record as a plain mutable bean. Every getter and setter returns or stores
 * its value unchanged, with no validation or conversion. The hang time stays a string and the
 * content stays unparsed text, so formatting and parsing happen wherever the record is built or
 * read.
 */
package cn.valririo.www.mo;

/** A hang (pending) order as the server keeps it for self-service and table-side payment; details is the order content as JSON. */
public class SelfHangOrderTemp {
    /**
     * The primitive fields uid, status, tableState and groupUid read 0 until set, so a stored 0
     * cannot be told apart from a value never assigned; the string fields read null instead.
     */
    private long uid;
    private String tableNo;
    private String hangTime;
    private int status;
    private String orderNo;
    private String details;
    private String hostExtensionVersion;
    private int tableState;
    private long groupUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    public String getHangTime() {
        return hangTime;
    }

    public void setHangTime(String hangTime) {
        this.hangTime = hangTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getHostExtensionVersion() {
        return hostExtensionVersion;
    }

    public void setHostExtensionVersion(String hostExtensionVersion) {
        this.hostExtensionVersion = hostExtensionVersion;
    }

    public int getTableState() {
        return tableState;
    }

    public void setTableState(int tableState) {
        this.tableState = tableState;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }
}
