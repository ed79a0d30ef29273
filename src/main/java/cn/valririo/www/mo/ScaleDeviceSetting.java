/*
 * Stores the settings of one scale device: network address and port, name, maker, type,
 * categories, remark, the last hot-key and PLU transfer times and an auto-transfer flag. Every
 * field has a plain getter and setter that store values unchanged, with no range or null checks.
 */
package cn.valririo.www.mo;

import java.util.List;

public class ScaleDeviceSetting {
    /**
     * The uid is boxed and may be null, while the int fields port, deviceType and isAutoTransfer
     * default to 0 instead.
     */
    private Long uid;
    private String ip;
    /**
     * Stored as any int; nothing here keeps it within the 0 to 65535 port range.
     */
    private int port;
    private String deviceName;
    private String deviceManufacturer;
    private int deviceType;
    /**
     * Categories kept as one string; any list format inside it is not parsed here.
     */
    private String categories;
    private String remark;
    /**
     * Both transfer times are strings, so they are neither parsed nor compared as dates here.
     */
    private String lastTransferHotKeyTime;
    private String lastTransferPLUTime;
    /**
     * An int flag rather than a boolean; nothing here limits it to 0 and 1.
     */
    private int isAutoTransfer;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLastTransferHotKeyTime() {
        return lastTransferHotKeyTime;
    }

    public void setLastTransferHotKeyTime(String lastTransferHotKeyTime) {
        this.lastTransferHotKeyTime = lastTransferHotKeyTime;
    }

    public String getLastTransferPLUTime() {
        return lastTransferPLUTime;
    }

    public void setLastTransferPLUTime(String lastTransferPLUTime) {
        this.lastTransferPLUTime = lastTransferPLUTime;
    }

    public int getIsAutoTransfer() {
        return isAutoTransfer;
    }

    public void setIsAutoTransfer(int isAutoTransfer) {
        this.isAutoTransfer = isAutoTransfer;
    }
}
