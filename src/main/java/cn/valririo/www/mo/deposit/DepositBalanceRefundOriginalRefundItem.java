/*
 * One line of a deposit balance refund sent back to an original payment: the payment code, the
 * local order number and the amount. There are no setters, so these values are fixed once
 * constructed.
 */
package cn.valririo.www.mo.deposit;

import java.math.BigDecimal;

public class DepositBalanceRefundOriginalRefundItem {
    private String paymentCode;
    private String localOrderNo;
    private BigDecimal amount;

    public DepositBalanceRefundOriginalRefundItem(String paymentCode, String localOrderNo, BigDecimal amount) {
        this.paymentCode = paymentCode;
        this.localOrderNo = localOrderNo;
        this.amount = amount;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
