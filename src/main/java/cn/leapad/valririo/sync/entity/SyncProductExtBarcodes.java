/*
 * Associates an extra barcode string with a product uid and user id in a mutable bean of five
 * fields, each null until set; nothing here checks that a barcode is unique.
 */
package cn.leapad.valririo.sync.entity;

public class SyncProductExtBarcodes {
    private Long uid;
    private Integer userId;
    private Long productUid;
    private String extBarcode;
    /**
     * Creation time is kept as a String, not a date type, so no parsing or format check occurs
     * here.
     */
    private String createdDatetime;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public String getExtBarcode() {
        return extBarcode;
    }

    public void setExtBarcode(String extBarcode) {
        this.extBarcode = extBarcode;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
