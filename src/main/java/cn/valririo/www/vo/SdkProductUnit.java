package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductUnit implements Serializable {
    private boolean base;
    private String syncProductUnit;
    private BigDecimal exchangeQuantity;

    public boolean isBase() {
        return base;
    }

    public String getSyncProductUnit() {
        return syncProductUnit;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }
}
