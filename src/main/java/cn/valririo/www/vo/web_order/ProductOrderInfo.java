package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderInfo implements Serializable {
    private int productOrder;
    private WeightRefundRequest weightRefundRequest;

    public int getProductOrder() {
        return productOrder;
    }

    public WeightRefundRequest getWeightRefundRequest() {
        return weightRefundRequest;
    }
}
