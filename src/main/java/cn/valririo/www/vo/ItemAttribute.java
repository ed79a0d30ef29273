package cn.valririo.www.vo;

import java.io.Serializable;

public class ItemAttribute implements Serializable {
    private long productAttributeUid;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }
}
