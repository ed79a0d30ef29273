/*
 * Serializable, read-only holder of one customer balance, which is null if never assigned.
 */
package cn.valririo.www.mo.wanyou;

import java.math.BigDecimal;

public class WanYouCustomerResponseData implements java.io.Serializable {
    private BigDecimal balance;

    public BigDecimal getBalance() {
        return balance;
    }
}
