package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderInfo implements Serializable {
    private ProductOrderAndItems productOrder;
    private WeightRefundRequest weightRefundRequest;

    public ProductOrderAndItems getProductOrder() {
        return productOrder;
    }

    public WeightRefundRequest getWeightRefundRequest() {
        return weightRefundRequest;
    }
}
