/*
 * Pairs a Long product uid with an Integer rfidCardStatus code; both start null, and the class
 * attaches no meaning to any status value.
 */
package cn.leapad.valririo.sync.entity;

public class SyncUhfRfidProductBinding {
    private Long productUid;
    private Integer rfidCardStatus;

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public Integer getRfidCardStatus() {
        return rfidCardStatus;
    }

    public void setRfidCardStatus(Integer rfidCardStatus) {
        this.rfidCardStatus = rfidCardStatus;
    }
}
