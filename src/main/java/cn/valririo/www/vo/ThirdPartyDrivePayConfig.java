package cn.valririo.www.vo;

import java.io.Serializable;

public class ThirdPartyDrivePayConfig implements Serializable {
    private String userId;
    private String deviceId;
    private String nameEn;
    private String clientShowName;
    private String payMethod;
    private String payMethodCode;
    private int enable;
    private String payConfig;
    private String sysCreateTime;
    private String sysUpdateTime;
    private String clienttype;

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getClientShowName() {
        return clientShowName;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public String getPayMethodCode() {
        return payMethodCode;
    }

    public int getEnable() {
        return enable;
    }

    public String getPayConfig() {
        return payConfig;
    }

    public String getSysCreateTime() {
        return sysCreateTime;
    }

    public String getSysUpdateTime() {
        return sysUpdateTime;
    }

    public String getClienttype() {
        return clienttype;
    }
}
