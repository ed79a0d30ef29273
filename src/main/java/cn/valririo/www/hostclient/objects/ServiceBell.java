/*
 * A serializable bean for one service call, keyed by uid and tied to a table through tableUid and
 * tableStatusUid. It arrives in ChangeTableStatusAndPendingOrderSimpleDto.serviceBells and is
 * removed by uid through that DTO's deleteServiceBellUids.
 */
package cn.valririo.www.hostclient.objects;

/**
 * A call for service from a table (the bell on the table or the self-order page).
 */
public class ServiceBell implements java.io.Serializable {
    /**
     * Every field is a primitive or a String, so default Java serialization covers the whole
     * object.
     */
    private int userId;
    private long uid;
    private long tableStatusUid;
    private long tableUid;
    private String tableNo;
    /**
     * The requested items are held as one string; this class does not split or parse it.
     */
    private String serviceItems;
    /**
     * The three time stamps are kept as strings, with no parsing and no ordering check between
     * them.
     */
    private String syncDateTime;
    private String updatedDateTime;
    private String createdDateTime;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTableStatusUid() {
        return tableStatusUid;
    }

    public void setTableStatusUid(long tableStatusUid) {
        this.tableStatusUid = tableStatusUid;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    public String getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(String serviceItems) {
        this.serviceItems = serviceItems;
    }

    public String getSyncDateTime() {
        return syncDateTime;
    }

    public void setSyncDateTime(String syncDateTime) {
        this.syncDateTime = syncDateTime;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }
}
