/*
 * Accumulates one category's sale figures: callers set the count, quantity and amount through
 * setters and add payment rows straight into the list the getter returns.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkTicketPayment;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** One top-level category's sales in a shift: tickets, quantity, amount and what was paid for it by each pay method. */
public class CategorySaleStatistics {
    private SdkCategory sdkCategory;
    private int saleCount;
    /**
     * Both BigDecimal totals start at zero, not null, so a caller can add to them at once; passing
     * null to a setter undoes that.
     */
    private BigDecimal saleProductQty = BigDecimal.ZERO;
    private BigDecimal saleAmount = BigDecimal.ZERO;
    /**
     * Created once and never replaced; the getter hands out this same list, so payments added
     * through it are kept here.
     */
    private List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();

    public CategorySaleStatistics(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public BigDecimal getSaleProductQty() {
        return saleProductQty;
    }

    public void setSaleProductQty(BigDecimal saleProductQty) {
        this.saleProductQty = saleProductQty;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public List<SdkTicketPayment> getSdkTicketPayments() {
        return sdkTicketPayments;
    }
}
