/*
 * A mutable description of one host a client can route to: its device name and id, its address,
 * and flags for whether it is online, a cluster route, connected and selected. Every field starts
 * null or false until a setter runs. The class holds no logic, so nothing here keeps the flags
 * consistent with each other; connected can be true while online is false.
 */
package cn.valririo.www.hostclient.communication.common;

public class ServerRoute {
    private String deviceName;
    private String deviceId;
    /**
     * Kept as plain text; nothing here checks or splits its format.
     */
    private String address;
    private boolean online;
    private boolean cluster;
    private boolean connected;
    private boolean selected;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
