package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ServiceExpireVo implements Serializable {
    /** VIP type number of the mini-program common service (none known until set). */
    public static int wxMiniAppServiceCommonNumber = -1;
    /** Industry-specific mini-program services: VIP type number to service name, which contains the industry it serves. */
    private static final Map<Integer, String> wxMiniAppServiceMap = new HashMap<>();

    private String type;
    private String name;
    private String vipTypeNumber;
    private String expireDate;
    private String validityDate;

    public static Map<Integer, String> getWxMiniAppServiceMap() {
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

    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }
}
