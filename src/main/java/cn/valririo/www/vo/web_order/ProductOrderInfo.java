/*
 * Bundles a Productorder with a WeightRefundRequest for reading; with only getters and no
 * constructor, nothing in this class assigns either field.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderInfo implements Serializable {
    private Productorder productOrder;
    private WeightRefundRequest weightRefundRequest;

    public Productorder getProductOrder() {
        return productOrder;
    }

    public WeightRefundRequest getWeightRefundRequest() {
        return weightRefundRequest;
    }
}
