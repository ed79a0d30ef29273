package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;
import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/** A payment sent to a payment terminal: its amount, remark and the (up to two) pay methods it is paid with. */
public class PayData implements Serializable {
    private BigDecimal amount;
    private String remark;
    private SdkCustomerPayMethod payMethod;
    private SdkCustomerPayMethod secondPayMethod;

    public BigDecimal getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }

    public SdkCustomerPayMethod getPayMethod() {
        return payMethod;
    }

    public SdkCustomerPayMethod getSecondPayMethod() {
        return secondPayMethod;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPayMethod(SdkCustomerPayMethod payMethod) {
        this.payMethod = payMethod;
    }
}
