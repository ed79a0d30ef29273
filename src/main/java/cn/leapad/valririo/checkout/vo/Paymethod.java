/*
 * Holds one payment method line: a nullable Integer code with BigDecimal amount, paidAmount and
 * discount, each set and read on its own with no arithmetic between them.
 */
package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;

public class Paymethod {
    /**
     * Integer wrapper, so an unset code is null and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer code;
    private BigDecimal amount;
    private BigDecimal paidAmount;
    private BigDecimal discount;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }
}
