/*
 * Pairs a product uid with one sn string; both start null and change only through the plain
 * setters.
 */
package cn.leapad.valririo.sync.entity;

public class SyncProductSN {
    private Long productUid;
    private String sn;

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
