/*
 * A point amount paired with a money amount for a point-transfer rule, with getters only.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class TravelerPointTransferRuleParam {
    private BigDecimal point;
    private BigDecimal amount;

    public BigDecimal getPoint() {
        return point;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
