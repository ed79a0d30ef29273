/*
 * Serializable tip record for a third-party pay method: its names and int code, a message, a jump
 * URL, and two int flags, hideWhenBan and enable, each with a getter and setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ThirdPartyDrivePayTip implements Serializable {
    private String nameEn;
    private String payMethod;
    /**
     * Unlike ThirdPartyDrivePayConfig, payMethodCode here is a primitive int, so it reads 0 rather
     * than null when unset.
     */
    private int payMethodCode;
    private String tipMsg;
    private String jumpUrl;
    /**
     * hideWhenBan and enable are ints, not booleans, and no value range is checked here.
     */
    private int hideWhenBan;
    private int enable;

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getHideWhenBan() {
        return hideWhenBan;
    }

    public void setHideWhenBan(int hideWhenBan) {
        this.hideWhenBan = hideWhenBan;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
