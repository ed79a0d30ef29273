package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AppointmentPayment implements Serializable {
    private String payMethod;
    private BigDecimal amount;

    public String getPayMethod() {
        return payMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
