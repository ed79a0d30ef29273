/*
 * Read-only record of a credit payment: the credit consumer's name and the amount used, with
 * getters and no setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CreditPaymentContent implements Serializable {
    private String creditConsumerName;
    private BigDecimal usedAmount;

    public String getCreditConsumerName() {
        return creditConsumerName;
    }

    public BigDecimal getUsedAmount() {
        return usedAmount;
    }
}
