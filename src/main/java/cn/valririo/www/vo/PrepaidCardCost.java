package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCardCost implements Serializable {
    private BigDecimal amount;

    public BigDecimal getAmount() {
        return amount;
    }
}
