package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/** What the cashier counted at a blind handover (type 1: cash), beside what the till expected. */
public class CashierInputAmount implements Serializable {
    private int type;
    private BigDecimal realCash;
    private BigDecimal receivableAmount;

    public CashierInputAmount() {
    }

    public CashierInputAmount(int type, BigDecimal realCash, BigDecimal receivableAmount) {
        this.type = type;
        this.realCash = realCash;
        this.receivableAmount = receivableAmount;
    }
}
