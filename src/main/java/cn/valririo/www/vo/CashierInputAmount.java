package cn.valririo.www.vo;

import java.io.Serializable;

public class CashierInputAmount implements Serializable {
    private String arg0;
    private String realCash;
    private String receivableAmount;

    public CashierInputAmount() {
    }

    public CashierInputAmount(String arg0, String realCash, String receivableAmount) {
        this.arg0 = arg0;
        this.realCash = realCash;
        this.receivableAmount = receivableAmount;
    }
}
