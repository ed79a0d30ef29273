/*
 * Reports a message from a device over the event bus; every field is set through a setter after
 * construction, with ints defaulting to 0 and strings to null.
 */
package cn.valririo.www.otto;

/** A device (device 0: printer) reported a message; type is the message id, index/name/showName say which device. */
public class DeviceEvent {

    private int device;
    private int type;
    /**
     * index, deviceName and showName together say which device of that kind sent the message; msg
     * carries any text that comes with it.
     */
    private int index;
    private String deviceName;
    private String showName;
    private String msg;

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
