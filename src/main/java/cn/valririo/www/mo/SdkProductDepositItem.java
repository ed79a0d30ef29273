/*
 * One deposited product: its name and the deposited quantity as an exact BigDecimal, both
 * read-only.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkProductDepositItem {
    private String productName;
    private BigDecimal depositQuantity;

    public String getProductName() {
        return productName;
    }

    public BigDecimal getDepositQuantity() {
        return depositQuantity;
    }
}
