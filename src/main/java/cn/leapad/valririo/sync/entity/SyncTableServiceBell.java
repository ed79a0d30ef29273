/*
 * Holds three strings for one table (a table number, the service items and a sync time), all kept
 * as raw text with no parsing, so the formats of serviceItems and syncTime are whatever the
 * producer wrote.
 */
package cn.leapad.valririo.sync.entity;

public class SyncTableServiceBell {
    private String tableNo;
    private String serviceItems;
    private String syncTime;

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

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }
}
