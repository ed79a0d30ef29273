/*
 * Carries twelve product settings: minute thresholds, BigDecimal amounts, code strings and several
 * Integer flags. Ten fields have a getter and a setter; enableTraceabilityCode and brandUid have
 * getters only, so no method in this class assigns them and a new instance returns null for both.
 * No field is checked against another.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncProductCommonAttribute {
    /**
     * minutesForSalePrice, atLeastMinutes and minutesForFree are separate Integer minute counts;
     * nothing here orders them or rejects negatives.
     */
    private Integer minutesForSalePrice;
    private Integer enableSN;
    private Integer atLeastMinutes;
    /**
     * BigDecimal amounts keep the scale they were built with; compare them with compareTo, since
     * equals reports 5.0 and 5.00 as different.
     */
    private BigDecimal limitMinSellPrice;
    private Integer minutesForFree;
    private BigDecimal atLeastAmount;
    private BigDecimal specProductOrder;
    private String pluCode;
    /**
     * isBarcodeScale, isNewly and enableSN are Integer flags, not booleans; a null one throws
     * NullPointerException when unboxed to int.
     */
    private Integer isBarcodeScale;
    private Integer isNewly;
    private Integer enableTraceabilityCode;
    private Long brandUid;

    public Integer getMinutesForSalePrice() {
        return minutesForSalePrice;
    }

    public void setMinutesForSalePrice(Integer minutesForSalePrice) {
        this.minutesForSalePrice = minutesForSalePrice;
    }

    public Integer getEnableSN() {
        return enableSN;
    }

    public void setEnableSN(Integer enableSN) {
        this.enableSN = enableSN;
    }

    public Integer getAtLeastMinutes() {
        return atLeastMinutes;
    }

    public void setAtLeastMinutes(Integer atLeastMinutes) {
        this.atLeastMinutes = atLeastMinutes;
    }

    public BigDecimal getLimitMinSellPrice() {
        return limitMinSellPrice;
    }

    public void setLimitMinSellPrice(BigDecimal limitMinSellPrice) {
        this.limitMinSellPrice = limitMinSellPrice;
    }

    public Integer getMinutesForFree() {
        return minutesForFree;
    }

    public void setMinutesForFree(Integer minutesForFree) {
        this.minutesForFree = minutesForFree;
    }

    public BigDecimal getAtLeastAmount() {
        return atLeastAmount;
    }

    public void setAtLeastAmount(BigDecimal atLeastAmount) {
        this.atLeastAmount = atLeastAmount;
    }

    public BigDecimal getSpecProductOrder() {
        return specProductOrder;
    }

    public void setSpecProductOrder(BigDecimal specProductOrder) {
        this.specProductOrder = specProductOrder;
    }

    public String getPluCode() {
        return pluCode;
    }

    public void setPluCode(String pluCode) {
        this.pluCode = pluCode;
    }

    public Integer getIsBarcodeScale() {
        return isBarcodeScale;
    }

    public void setIsBarcodeScale(Integer isBarcodeScale) {
        this.isBarcodeScale = isBarcodeScale;
    }

    public Integer getIsNewly() {
        return isNewly;
    }

    public void setIsNewly(Integer isNewly) {
        this.isNewly = isNewly;
    }

    public Integer getEnableTraceabilityCode() {
        return enableTraceabilityCode;
    }

    public Long getBrandUid() {
        return brandUid;
    }
}
