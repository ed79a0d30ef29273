/*
 * Links a product uid and attribute uid to a cipher group uid with a Short type, as a mutable bean
 * of five independent fields, each null until set.
 */
package cn.leapad.valririo.sync.entity;

public class SyncProductProduceCipher {
    private Long uid;
    private Long productUid;
    private Long productAttributeUid;
    /**
     * Short: values outside -32768..32767 cannot be stored, and (short) 40000 wraps to -25536 if
     * cast from an int.
     */
    private Short type;
    private Long cipherGroupUid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public Long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(Long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public Long getCipherGroupUid() {
        return cipherGroupUid;
    }

    public void setCipherGroupUid(Long cipherGroupUid) {
        this.cipherGroupUid = cipherGroupUid;
    }
}
