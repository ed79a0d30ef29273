package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class UserDeposiPayBean implements Serializable {
    private String paymentId;
    private long uid;
    private long cashierUid;
    private BigDecimal amount;
    private String sn;

    /** A deposit payment of amount from deposit uid, under the order's payment id, by the cashier, for the customer (sn). */
    public UserDeposiPayBean(BigDecimal amount, long uid, String paymentId, String cashierUid, String sn) {
        this.amount = amount;
        this.uid = uid;
        this.paymentId = paymentId;
        this.cashierUid = Long.parseLong(cashierUid);
        this.sn = sn;
    }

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
