/*
 * Carries a reply about hang orders: a status and message, a type and version type, the orders
 * themselves, and two maps keyed by Long ids, one grouping orders and one listing table uids.
 * account, type and message can be set but are not read back through this class.
 */
package cn.valririo.www.mo;

import java.util.List;
import java.util.Map;

public class SocketHangReceiptRespond {
    private String account;
    private String status;
    private int type;
    private String message;
    private int versionType;
    /**
     * The list and both maps are stored and returned as the same references, so sender and reader
     * share one collection. Nothing here keeps sameIdMap or tableUidMap in step with
     * socketHangOrders.
     */
    private List<SocketHangOrder> socketHangOrders;
    private Map<Long, List<SocketHangOrder>> sameIdMap;
    private Map<Long, List<Long>> tableUidMap;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    public List<SocketHangOrder> getSocketHangOrders() {
        return socketHangOrders;
    }

    public void setSocketHangOrders(List<SocketHangOrder> socketHangOrders) {
        this.socketHangOrders = socketHangOrders;
    }

    public Map<Long, List<SocketHangOrder>> getSameIdMap() {
        return sameIdMap;
    }

    public void setSameIdMap(Map<Long, List<SocketHangOrder>> sameIdMap) {
        this.sameIdMap = sameIdMap;
    }

    public Map<Long, List<Long>> getTableUidMap() {
        return tableUidMap;
    }

    public void setTableUidMap(Map<Long, List<Long>> tableUidMap) {
        this.tableUidMap = tableUidMap;
    }
}
