package cn.valririo.www.mo;

import java.util.List;

public class ScaleDeviceSetting {
    private Long uid;
    private String ip;
    private String port;
    private String deviceName;
    private String deviceManufacturer;
    private String deviceType;
    private String categories;
    private String remark;
    private String lastTransferHotKeyTime;
    private String lastTransferPLUTime;
    private String isAutoTransfer;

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

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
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

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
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

    public String getIsAutoTransfer() {
        return isAutoTransfer;
    }

    public void setIsAutoTransfer(String isAutoTransfer) {
        this.isAutoTransfer = isAutoTransfer;
    }
}
