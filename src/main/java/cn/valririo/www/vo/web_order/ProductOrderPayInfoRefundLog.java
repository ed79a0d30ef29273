package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderPayInfoRefundLog implements Serializable {
    private String payMethodCode;
    private boolean refundAmount;

    public String getPayMethodCode() {
        return payMethodCode;
    }

    public boolean getRefundAmount() {
        return refundAmount;
    }
}
