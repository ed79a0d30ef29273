/*
 * Read-only line of a scheduled price change: the product's name and barcode, the old sell price,
 * the preset price, and the execution time.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductPriceScheduleDetailVo implements Serializable {
    private String productName;
    private String productBarcode;
    private BigDecimal oldSellPrice;
    private BigDecimal presetPrice;
    /**
     * A plain string; nothing here parses it.
     */
    private String executionTime;

    public String getProductName() {
        return productName;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public BigDecimal getOldSellPrice() {
        return oldSellPrice;
    }

    public BigDecimal getPresetPrice() {
        return presetPrice;
    }

    public String getExecutionTime() {
        return executionTime;
    }
}
