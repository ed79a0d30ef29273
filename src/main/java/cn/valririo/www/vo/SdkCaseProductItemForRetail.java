/*
 * Read-only serializable row linking a case product to one component product for retail, with the
 * component quantity and a stock figure.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductItemForRetail implements Serializable {
    private BigDecimal caseItemProductQuantity;
    private long uid;
    private long caseItemProductUid;
    private long caseProductUid;
    /**
     * A BigDecimal, so unlike the long uids it can be null when it was not filled in.
     */
    private BigDecimal productStock;

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public long getUid() {
        return uid;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public long getCaseProductUid() {
        return caseProductUid;
    }

    public BigDecimal getProductStock() {
        return productStock;
    }
}
