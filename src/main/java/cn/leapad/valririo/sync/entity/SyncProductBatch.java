/*
 * Holds a batch number and two independent BigDecimal stock figures.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; changing fields
 * makes older serialized forms fail to load.
 */
public class SyncProductBatch implements java.io.Serializable {
    private BigDecimal currentStock;
    private String batchNo;
    private BigDecimal stock;

    public BigDecimal getCurrentStock() {
        return currentStock;
    }

    public void setCurrentStock(BigDecimal currentStock) {
        this.currentStock = currentStock;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }
}
