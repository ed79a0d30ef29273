package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SubsidyAmount implements Serializable {
    private BigDecimal subsidyAmount;

    public void setSubsidyAmount(BigDecimal subsidyAmount) {
        this.subsidyAmount = subsidyAmount;
    }
}
