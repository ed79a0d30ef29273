/*
 * Stores one product line with its supplier, buy price, flow item uid, quantity and unit, all
 * fixed by the constructor. Only the product uid and the quantity can be read back, and the input
 * history is attached afterwards through its setter.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.InputHistory;

import java.math.BigDecimal;
import java.util.List;

/** A product line of a stock flow (receiving) kept between sessions, with its input history. */
public class SdkProductFlow {
    private long productUid;
    private long supplierUid;
    private BigDecimal buyPrice;
    private long flowItemUid;
    private BigDecimal qty;
    private String productUnitName;
    private long productUnitUid;
    private List<InputHistory> inputHistories;

    /**
     * Takes every field except the input histories, which stay null until setInputHistories is
     * called.
     */
    public SdkProductFlow(long productUid, long supplierUid, BigDecimal buyPrice, long flowItemUid, BigDecimal qty,
                          String productUnitName, long productUnitUid) {
        this.productUid = productUid;
        this.supplierUid = supplierUid;
        this.buyPrice = buyPrice;
        this.flowItemUid = flowItemUid;
        this.qty = qty;
        this.productUnitName = productUnitName;
        this.productUnitUid = productUnitUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setInputHistories(List<InputHistory> inputHistories) {
        this.inputHistories = inputHistories;
    }
}
