package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AppointmentPayment implements Serializable {
    private boolean payMethod;
    private BigDecimal amount;

    public boolean getPayMethod() {
        return payMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
