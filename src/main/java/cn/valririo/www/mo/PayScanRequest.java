package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.io.Serializable;
import java.math.BigDecimal;

/** What a card or scan payment screen is asked to collect: the amount and the pay method. */
public class PayScanRequest implements Serializable {
    private BigDecimal amount;
    private SdkCustomerPayMethod payMethod;

    public PayScanRequest(BigDecimal amount, SdkCustomerPayMethod payMethod) {
        this.amount = amount;
        this.payMethod = payMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public SdkCustomerPayMethod getPayMethod() {
        return payMethod;
    }
}
