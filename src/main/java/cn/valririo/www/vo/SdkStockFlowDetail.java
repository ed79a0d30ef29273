/*
 * Read-only view of a stock flow: its type number as a BigDecimal, a confirmed flag, remarks and a
 * list of variance items. The list is returned as the stored reference, not as a copy.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkStockFlowDetail implements Serializable {
    private BigDecimal stockflowTypeNumber;
    private int confirmed;
    private List<SdkStockFlowItemExtVariance> items;
    private String remarks;

    public BigDecimal getStockflowTypeNumber() {
        return stockflowTypeNumber;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public List<SdkStockFlowItemExtVariance> getItems() {
        return items;
    }

    public String getRemarks() {
        return remarks;
    }
}
