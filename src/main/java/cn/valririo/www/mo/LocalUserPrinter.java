/*
 * Pairs a configured SdkUserPrinter with its device type and IP address. deviceType is an Integer
 * and may be null. The constructor leaves kdsShowMaterial at its default of 0, and the class
 * declares no setter for it.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkUserPrinter;

public class LocalUserPrinter {
    private SdkUserPrinter userPrinter;
    private Integer deviceType;
    private String ip;
    /** 1: the kitchen display shows the items' materials (recipes). */
    private int kdsShowMaterial;

    /** A kitchen printer of the settings (PrinterConfigManager.registerPrinters). */
    public LocalUserPrinter(SdkUserPrinter userPrinter, Integer deviceType, String ip) {
        this.userPrinter = userPrinter;
        this.deviceType = deviceType;
        this.ip = ip;
    }

    public int getKdsShowMaterial() {
        return kdsShowMaterial;
    }

    public SdkUserPrinter getUserPrinter() {
        return userPrinter;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public String getIp() {
        return ip;
    }
}
