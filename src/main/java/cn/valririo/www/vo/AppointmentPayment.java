/*
 * Serializable pair of a payment method code and an amount.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AppointmentPayment implements Serializable {
    /**
     * An int code, 0 when unset.
     */
    private int payMethod;
    private BigDecimal amount;

    public int getPayMethod() {
        return payMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
