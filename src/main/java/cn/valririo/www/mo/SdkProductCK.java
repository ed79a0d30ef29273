/*
 * Holds one product's quantity data: the product, a sync uid, updated stock, actual and gift
 * quantities, remarks, unit and area data, order numbers and a variance flag. The two-argument
 * constructor fixes the product and the sync uid, which have getters but no setters. deepCopy
 * gives an independent copy by sending the whole object through Gson to JSON and back.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProduct;
import java.math.BigDecimal;

public class SdkProductCK {
    private BigDecimal updateStock;
    private BigDecimal actualQuantity;
    private BigDecimal giftQuantity;
    private BigDecimal actualGiftQuantity;
    private String remarks;
    private SdkProduct sdkProduct;
    private Long syncUid;
    private String updateUnitName;
    /**
     * A boxed Integer, so an unset variance confirmation reads as null rather than 0.
     */
    private Integer varianceConfirmation;
    private Long productUnitUid;
    private String productRequestOrderNumber;
    private String stockFlowOrderNo;
    private Long productAreaUid;
    private String productAreaName;

    /**
     * Leaves every field null, for callers that fill the object through its setters.
     */
    public SdkProductCK() {
    }

    /**
     * Sets only the product and the sync uid; every quantity stays null until its setter is
     * called.
     */
    public SdkProductCK(SdkProduct sdkProduct, Long syncUid) {
        this.sdkProduct = sdkProduct;
        this.syncUid = syncUid;
    }

    /**
     * Gson writes each non-transient field, the nested SdkProduct included, to one JSON string and
     * reads it back into a new object, so changing the copy's product or quantities leaves this
     * one untouched. BigDecimal values come back exactly, since Gson writes them as JSON numbers
     * and parses them back as BigDecimal. A new Gson instance is built on each call.
     */
    public SdkProductCK deepCopy() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(gson.toJson(this), SdkProductCK.class);
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    public void setUpdateStock(BigDecimal updateStock) {
        this.updateStock = updateStock;
    }

    public BigDecimal getActualQuantity() {
        return actualQuantity;
    }

    public void setActualQuantity(BigDecimal actualQuantity) {
        this.actualQuantity = actualQuantity;
    }

    public BigDecimal getGiftQuantity() {
        return giftQuantity;
    }

    public void setGiftQuantity(BigDecimal giftQuantity) {
        this.giftQuantity = giftQuantity;
    }

    public BigDecimal getActualGiftQuantity() {
        return actualGiftQuantity;
    }

    public void setActualGiftQuantity(BigDecimal actualGiftQuantity) {
        this.actualGiftQuantity = actualGiftQuantity;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public Long getSyncUid() {
        return syncUid;
    }

    public String getUpdateUnitName() {
        return updateUnitName;
    }

    public void setUpdateUnitName(String updateUnitName) {
        this.updateUnitName = updateUnitName;
    }

    public Integer getVarianceConfirmation() {
        return varianceConfirmation;
    }

    public void setVarianceConfirmation(Integer varianceConfirmation) {
        this.varianceConfirmation = varianceConfirmation;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getProductRequestOrderNumber() {
        return productRequestOrderNumber;
    }

    public void setProductRequestOrderNumber(String productRequestOrderNumber) {
        this.productRequestOrderNumber = productRequestOrderNumber;
    }

    public String getStockFlowOrderNo() {
        return stockFlowOrderNo;
    }

    public void setStockFlowOrderNo(String stockFlowOrderNo) {
        this.stockFlowOrderNo = stockFlowOrderNo;
    }

    public Long getProductAreaUid() {
        return productAreaUid;
    }

    public void setProductAreaUid(Long productAreaUid) {
        this.productAreaUid = productAreaUid;
    }

    public String getProductAreaName() {
        return productAreaName;
    }

    public void setProductAreaName(String productAreaName) {
        this.productAreaName = productAreaName;
    }
}
