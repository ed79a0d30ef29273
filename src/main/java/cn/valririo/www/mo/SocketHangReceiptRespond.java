package cn.valririo.www.mo;

import java.util.List;
import java.util.Map;

public class SocketHangReceiptRespond {
    private String account;
    private int status;
    private int type;
    private String message;
    private int versionType;
    private List<SocketHangOrder> socketHangOrders;
    private String sameIdMap;
    private Map<Long, List<Long>> tableUidMap;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getSameIdMap() {
        return sameIdMap;
    }

    public void setSameIdMap(String sameIdMap) {
        this.sameIdMap = sameIdMap;
    }

    public Map<Long, List<Long>> getTableUidMap() {
        return tableUidMap;
    }

    public void setTableUidMap(Map<Long, List<Long>> tableUidMap) {
        this.tableUidMap = tableUidMap;
    }
}
