package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SelfserviceExtData implements Serializable {
    private boolean hotpotBaseProduct;
    private String hotpotType;
    /** How many of the item the guest wants served later (waiting, flag 5); null for none. */
    private BigDecimal serveLaterQuantity;

    public boolean isHotpotBaseProduct() {
        return hotpotBaseProduct;
    }

    public String getHotpotType() {
        return hotpotType;
    }

    public BigDecimal getServeLaterQuantity() {
        return serveLaterQuantity;
    }
}
