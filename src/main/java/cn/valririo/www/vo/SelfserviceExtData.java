package cn.valririo.www.vo;

import java.io.Serializable;

public class SelfserviceExtData implements Serializable {
    private boolean hotpotBaseProduct;
    private int hotpotType;

    public boolean isHotpotBaseProduct() {
        return hotpotBaseProduct;
    }

    public int getHotpotType() {
        return hotpotType;
    }
}
