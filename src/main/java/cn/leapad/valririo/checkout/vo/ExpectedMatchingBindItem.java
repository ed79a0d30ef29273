/*
 * Names one product uid together with the price expected for it; instances serve as keys of the
 * bindItemDict in ExpectedMatchedRuleItem.
 */
package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;

public class ExpectedMatchingBindItem {
    private long productUid;
    /**
     * Null until set; nothing here checks its scale or sign.
     */
    private BigDecimal expectPrice;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getExpectPrice() {
        return expectPrice;
    }

    public void setExpectPrice(BigDecimal expectPrice) {
        this.expectPrice = expectPrice;
    }
}
