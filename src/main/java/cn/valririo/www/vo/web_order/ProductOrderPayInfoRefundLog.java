/*
 * Records one refund amount against a pay method code; both fields are only read here, never
 * assigned.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductOrderPayInfoRefundLog implements Serializable {
    private int payMethodCode;
    private BigDecimal refundAmount;

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }
}
