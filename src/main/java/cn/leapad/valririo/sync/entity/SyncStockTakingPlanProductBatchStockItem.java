/*
 * Holds one stock taking entry for a product batch as thirteen nullable properties with plain
 * accessors and no validation. Stock quantities are separate BigDecimal values, and nothing is
 * computed here: no difference between oldStock and newStock, no conversion of takingStock into
 * base units, and no link between preNewStock and newStock. Whatever produces or consumes the
 * entry must keep these values consistent.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

public class SyncStockTakingPlanProductBatchStockItem {
    private String productBatchNo;
    private Long stockTakingPlanUid;
    private Long participantUid;
    private Long productUid;
    private BigDecimal baseUnitStock;
    /**
     * takingStock is paired with takingStockUnitUid while baseUnitStock has no unit field, so
     * converting between the two needs unit data this class does not hold.
     */
    private BigDecimal takingStock;
    private Long takingStockUnitUid;
    private BigDecimal oldStock;
    private BigDecimal newStock;
    /**
     * operateType and adjustType are Integer codes with no meaning fixed here, and either may be
     * null.
     */
    private Integer operateType;
    /**
     * submitTime is a mutable java.util.Date and the setter keeps the caller's reference, so
     * changing that Date afterwards changes this entry too.
     */
    private Date submitTime;
    private Integer adjustType;
    /**
     * preNewStock is stored independently of newStock, so setting one leaves the other unchanged.
     */
    private BigDecimal preNewStock;

    public String getProductBatchNo() {
        return productBatchNo;
    }

    public void setProductBatchNo(String productBatchNo) {
        this.productBatchNo = productBatchNo;
    }

    public Long getStockTakingPlanUid() {
        return stockTakingPlanUid;
    }

    public void setStockTakingPlanUid(Long stockTakingPlanUid) {
        this.stockTakingPlanUid = stockTakingPlanUid;
    }

    public Long getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(Long participantUid) {
        this.participantUid = participantUid;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getBaseUnitStock() {
        return baseUnitStock;
    }

    public void setBaseUnitStock(BigDecimal baseUnitStock) {
        this.baseUnitStock = baseUnitStock;
    }

    public BigDecimal getTakingStock() {
        return takingStock;
    }

    public void setTakingStock(BigDecimal takingStock) {
        this.takingStock = takingStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public BigDecimal getNewStock() {
        return newStock;
    }

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }

    public Integer getOperateType() {
        return operateType;
    }

    public void setOperateType(Integer operateType) {
        this.operateType = operateType;
    }

    public Date getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime) {
        this.submitTime = submitTime;
    }

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(Integer adjustType) {
        this.adjustType = adjustType;
    }

    public BigDecimal getPreNewStock() {
        return preNewStock;
    }

    public void setPreNewStock(BigDecimal preNewStock) {
        this.preNewStock = preNewStock;
    }
}
