/*
 * Serializable holder for a reversal's payments, amount and remark, with getters and setters that
 * store values as given and check nothing.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/** A reversal (void) sent to a payment terminal: the third-party payments of the sale it concerns. */
public class ReverseData implements Serializable {
    /**
     * Null until set; the setter keeps the caller's list itself, so later changes to that list
     * show through here.
     */
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    /**
     * Null until setAmount; nothing here checks its sign or scale.
     */
    private BigDecimal amount;
    private String remark;

    public List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return thirdPartyPayments;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
