/*
 * One product line within a stock flow, identified by product uid and carrying its name, barcode
 * and unit name, its actual quantity, stock update, gift base-unit quantity, and buy and sell
 * prices. Every field has only a getter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkStockFlowItemExtVariance implements Serializable {
    private long productUid;
    /**
     * The quantity and price fields are BigDecimal and start null, so callers must check for null
     * before doing arithmetic on them.
     */
    private BigDecimal actualQuantity;
    private BigDecimal updateStock;
    private BigDecimal giftBaseUnitQuantity;
    private String productUnitName;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private String productName;
    private String barcode;

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getActualQuantity() {
        return actualQuantity;
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    public BigDecimal getGiftBaseUnitQuantity() {
        return giftBaseUnitQuantity;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getBarcode() {
        return barcode;
    }
}
