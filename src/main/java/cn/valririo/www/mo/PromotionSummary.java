/*
 * Gathers figures for one promotion: its name, amount, item quantity, receipt count and the uids
 * of its receipts. Equality and hash code depend on the name alone, so two summaries with the same
 * name but different totals count as equal.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PromotionSummary {
    private String promotionName;
    private BigDecimal amount;
    private BigDecimal itemQty;
    private int receiptCnt;
    /**
     * Starts empty rather than null, and the getter returns this same list, so receipt uids are
     * added through it directly; receiptCnt is set separately and is not kept in step with the
     * list size.
     */
    private List<Long> receiptUids = new ArrayList<>();

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getItemQty() {
        return itemQty;
    }

    public void setItemQty(BigDecimal itemQty) {
        this.itemQty = itemQty;
    }

    public int getReceiptCnt() {
        return receiptCnt;
    }

    public void setReceiptCnt(int receiptCnt) {
        this.receiptCnt = receiptCnt;
    }

    public List<Long> getReceiptUids() {
        return receiptUids;
    }

    /** Summaries are one a promotion: equal by name (TicketDao finds a promotion's summary with indexOf). */
    @Override
    public boolean equals(Object o) {
        // Two summaries whose names are both null are equal, because Objects.equals treats two
        // nulls as equal.
        return o instanceof PromotionSummary && java.util.Objects.equals(promotionName, ((PromotionSummary) o).promotionName);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null name, matching how equals handles null.
        return java.util.Objects.hashCode(promotionName);
    }
}
