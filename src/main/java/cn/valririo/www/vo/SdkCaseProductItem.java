/*
 * Read-only serializable view of one component of a case product: the component's product uid, its
 * unit uid and the BigDecimal quantity of it held in the case.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductItem implements Serializable {
    private long caseItemProductUid;
    private long caseItemProductUnitUid;
    private BigDecimal caseItemProductQuantity;

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public long getCaseItemProductUnitUid() {
        return caseItemProductUnitUid;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }
}
