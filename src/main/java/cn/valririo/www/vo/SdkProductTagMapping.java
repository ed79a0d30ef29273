/*
 * Read-only pair linking a product uid to a product tag uid, both 0 unless filled by other means.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductTagMapping implements Serializable {
    private long productUid;
    private long productTagUid;

    public long getProductUid() {
        return productUid;
    }

    public long getProductTagUid() {
        return productTagUid;
    }
}
