package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class UserDeposiPayBean implements Serializable {
    private String paymentId;
    private long uid;
    private long cashierUid;
    private BigDecimal amount;
    private String sn;

    public String getPaymentId() {
        return paymentId;
    }

    public long getUid() {
        return uid;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getSn() {
        return sn;
    }
}
