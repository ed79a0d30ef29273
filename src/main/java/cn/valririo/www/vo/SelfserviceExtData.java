package cn.valririo.www.vo;

import java.io.Serializable;

public class SelfserviceExtData implements Serializable {
    private boolean hotpotBaseProduct;
    private String hotpotType;

    public boolean isHotpotBaseProduct() {
        return hotpotBaseProduct;
    }

    public String getHotpotType() {
        return hotpotType;
    }
}
