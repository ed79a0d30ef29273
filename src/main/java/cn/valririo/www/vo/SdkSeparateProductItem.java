/*
 * Names a sub-product by uid together with a BigDecimal separate quantity for it; both fields are
 * read-only here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkSeparateProductItem implements Serializable {
    private long subProductUid;
    private BigDecimal separateQuantity;

    public long getSubProductUid() {
        return subProductUid;
    }

    public BigDecimal getSeparateQuantity() {
        return separateQuantity;
    }
}
