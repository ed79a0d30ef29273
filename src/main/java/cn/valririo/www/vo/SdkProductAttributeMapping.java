/*
 * Links a product uid to a product attribute uid, together with a suggest text.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductAttributeMapping implements Serializable {
    /**
     * The attribute uid is a boxed Long and may be null, while productUid is a primitive that
     * reads 0 when unset; productUid has a setter but no getter here.
     */
    private Long productAttributeUid;
    private String suggest;
    private long productUid;

    public Long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(Long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }
}
