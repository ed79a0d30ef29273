/*
 * Exposes a single BigDecimal batch price that has no setter in this class and reads null until it
 * is filled by other means.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductBatchPrice implements Serializable {
    private BigDecimal batchPrice;

    public BigDecimal getBatchPrice() {
        return batchPrice;
    }
}
