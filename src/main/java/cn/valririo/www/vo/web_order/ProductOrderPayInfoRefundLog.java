package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductOrderPayInfoRefundLog implements Serializable {
    private String payMethodCode;
    private BigDecimal refundAmount;

    public String getPayMethodCode() {
        return payMethodCode;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }
}
