package cn.valririo.www.vo;

import java.io.Serializable;

public class ServiceExpireVo implements Serializable {
    private String type;
    private String name;
    private String vipTypeNumber;
    private String expireDate;
    private String validityDate;

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVipTypeNumber(String vipTypeNumber) {
        this.vipTypeNumber = vipTypeNumber;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }
}
