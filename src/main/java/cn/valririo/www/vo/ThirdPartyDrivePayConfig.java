/*
 * Serializable configuration record for one third-party pay method, with a plain getter and setter
 * for every field and no logic of its own. It names the method through nameEn, payMethod and
 * payMethodCode, and holds the label shown on the client, an enable flag, the method's settings as
 * one string, and creation and update times as text.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ThirdPartyDrivePayConfig implements Serializable {
    /**
     * userId and payMethodCode are boxed Integers and may be null; enable is a primitive int that
     * reads 0 until set.
     */
    private Integer userId;
    private String deviceId;
    private String nameEn;
    private String clientShowName;
    private String payMethod;
    private Integer payMethodCode;
    private int enable;
    /**
     * payConfig holds the settings as a single unparsed string; nothing in this class reads its
     * contents.
     */
    private String payConfig;
    private String sysCreateTime;
    private String sysUpdateTime;
    /**
     * Named clienttype all in lower case; its getter and setter follow that spelling.
     */
    private String clienttype;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getClientShowName() {
        return clientShowName;
    }

    public void setClientShowName(String clientShowName) {
        this.clientShowName = clientShowName;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getPayConfig() {
        return payConfig;
    }

    public void setPayConfig(String payConfig) {
        this.payConfig = payConfig;
    }

    public String getSysCreateTime() {
        return sysCreateTime;
    }

    public void setSysCreateTime(String sysCreateTime) {
        this.sysCreateTime = sysCreateTime;
    }

    public String getSysUpdateTime() {
        return sysUpdateTime;
    }

    public void setSysUpdateTime(String sysUpdateTime) {
        this.sysUpdateTime = sysUpdateTime;
    }

    public String getClienttype() {
        return clienttype;
    }

    public void setClienttype(String clienttype) {
        this.clienttype = clienttype;
    }
}
