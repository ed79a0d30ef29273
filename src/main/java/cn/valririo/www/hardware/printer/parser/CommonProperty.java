package cn.valririo.www.hardware.printer.parser;

/** The header a KDS push carries: which kitchen device, where, for which cashier and table. */
public class CommonProperty {
    private long deviceId;
    private String deviceName;
    private String address;
    private String cashierInfo;
    private String tableInfo;

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCashierInfo(String cashierInfo) {
        this.cashierInfo = cashierInfo;
    }

    public void setTableInfo(String tableInfo) {
        this.tableInfo = tableInfo;
    }
}
