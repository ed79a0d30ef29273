/*
 * Carries a weight refund's amount and state; nothing here sets either field, so both are only
 * read.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class WeightRefundRequest implements Serializable {
    private BigDecimal refundAmount;
    private int state;

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public int getState() {
        return state;
    }
}
