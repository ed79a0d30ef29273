/*
 * Carries a request about a case product and one of its item products: uids of the unpack record,
 * the item product and the item rule, the least item stock needed, a create time and an operation
 * type. Fields are set and read through plain accessors with no checks.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkCaseProductRequest {
    /**
     * The three uids are primitive longs, so an unset one reads 0 rather than null.
     */
    private long unPackUid;
    private long caseItemProductUid;
    /**
     * A decimal minimum that stays null until set; no check keeps it non-negative.
     */
    private BigDecimal atLeastNeedCaseItemProductStock;
    private String createTime;
    private long caseProductItemRuleUId;
    /**
     * The operation type is a free string; its values are not checked here.
     */
    private String operateType;

    public long getUnPackUid() {
        return unPackUid;
    }

    public void setUnPackUid(long unPackUid) {
        this.unPackUid = unPackUid;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public BigDecimal getAtLeastNeedCaseItemProductStock() {
        return atLeastNeedCaseItemProductStock;
    }

    public void setAtLeastNeedCaseItemProductStock(BigDecimal atLeastNeedCaseItemProductStock) {
        this.atLeastNeedCaseItemProductStock = atLeastNeedCaseItemProductStock;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getCaseProductItemRuleUId() {
        return caseProductItemRuleUId;
    }

    public void setCaseProductItemRuleUId(long caseProductItemRuleUId) {
        this.caseProductItemRuleUId = caseProductItemRuleUId;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
