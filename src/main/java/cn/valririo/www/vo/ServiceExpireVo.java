package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class ServiceExpireVo implements Serializable {
    private List<Object> wxMiniAppServiceMap;
    private String type;
    private String name;
    private String vipTypeNumber;
    private String expireDate;

    public List<Object> getWxMiniAppServiceMap() {
        return wxMiniAppServiceMap;
    }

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
}
