/*
 * Binds one client device to a vip type for a user, along with a key and its expiry, bind and
 * create times. Every field has a setter, and every field except userId also has a getter.
 */
package cn.valririo.www.mo;

public class VipTypeTerminalDevice {
    private String clientDeviceNo;
    /**
     * An int, so an unset type reads 0.
     */
    private int vipType;
    private String key;
    /**
     * Held as text, like the other two times; nothing in the class parses or compares them.
     */
    private String expiredDateTime;
    private String bindDateTime;
    private String createDateTime;
    /**
     * Write-only here: this class offers no getter for it.
     */
    private int userId;

    public String getClientDeviceNo() {
        return clientDeviceNo;
    }

    public void setClientDeviceNo(String clientDeviceNo) {
        this.clientDeviceNo = clientDeviceNo;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getExpiredDateTime() {
        return expiredDateTime;
    }

    public void setExpiredDateTime(String expiredDateTime) {
        this.expiredDateTime = expiredDateTime;
    }

    public String getBindDateTime() {
        return bindDateTime;
    }

    public void setBindDateTime(String bindDateTime) {
        this.bindDateTime = bindDateTime;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
