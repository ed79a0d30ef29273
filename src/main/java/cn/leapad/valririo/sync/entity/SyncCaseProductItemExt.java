/*
 * Holds one synced row that names, for a case product item uid, a substitute product with its
 * unit, its quantity and a sort value.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * tableName maps the entity name SyncCaseProductItemExt to the table caseProductItemExt.
 */
public class SyncCaseProductItemExt {
    private Long uid;
    private Long caseProductItemUid;
    private Long substituteProductUid;
    private Long substituteProductUnitUid;
    /**
     * BigDecimal, so compare quantities with compareTo: 2.0 and 2.00 are not equal under equals.
     */
    private BigDecimal substituteProductQuantity;
    /**
     * Integer and nullable; sorting rows by unboxing sortValue throws NullPointerException on any
     * row where it is unset.
     */
    private Integer sortValue;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getCaseProductItemUid() {
        return caseProductItemUid;
    }

    public void setCaseProductItemUid(Long caseProductItemUid) {
        this.caseProductItemUid = caseProductItemUid;
    }

    public Long getSubstituteProductUid() {
        return substituteProductUid;
    }

    public void setSubstituteProductUid(Long substituteProductUid) {
        this.substituteProductUid = substituteProductUid;
    }

    public Long getSubstituteProductUnitUid() {
        return substituteProductUnitUid;
    }

    public void setSubstituteProductUnitUid(Long substituteProductUnitUid) {
        this.substituteProductUnitUid = substituteProductUnitUid;
    }

    public BigDecimal getSubstituteProductQuantity() {
        return substituteProductQuantity;
    }

    public void setSubstituteProductQuantity(BigDecimal substituteProductQuantity) {
        this.substituteProductQuantity = substituteProductQuantity;
    }

    public Integer getSortValue() {
        return sortValue;
    }

    public void setSortValue(Integer sortValue) {
        this.sortValue = sortValue;
    }
}
