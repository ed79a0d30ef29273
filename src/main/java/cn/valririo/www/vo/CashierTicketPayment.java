package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashierTicketPayment implements Serializable {
    private SdkCustomerPayMethod sdkCustomerPayMethod;
    private BigDecimal amount;
    private int count;

    public SdkCustomerPayMethod getSdkCustomerPayMethod() {
        return sdkCustomerPayMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }
}
