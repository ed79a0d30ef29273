/*
 * Serializable link between an allocation task and one product order item, held as two boxed Long
 * ids with getters and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ProductorderAllocationTaskItem implements Serializable {
    /**
     * Uid of the owning allocation task; as a Long it is null until set, so unboxing it without a
     * check would throw.
     */
    private Long productorderallocationtaskUid;
    private Long productOrderItemId;

    public Long getProductorderallocationtaskUid() {
        return productorderallocationtaskUid;
    }

    public void setProductorderallocationtaskUid(Long productorderallocationtaskUid) {
        this.productorderallocationtaskUid = productorderallocationtaskUid;
    }

    public Long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(Long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }
}
