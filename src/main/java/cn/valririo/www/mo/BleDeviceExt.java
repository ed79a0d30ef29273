package cn.valririo.www.mo;

/** A Bluetooth device saved for a print target: its kind, the target it serves and its MAC address. */
public class BleDeviceExt {
    private int deviceType;
    private long targetUid;
    private String macAddress;

    public int getDeviceType() {
        return deviceType;
    }

    public long getTargetUid() {
        return targetUid;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
