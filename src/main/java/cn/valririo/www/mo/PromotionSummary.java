package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

public class PromotionSummary {
    private String promotionName;
    private BigDecimal amount;
    private BigDecimal itemQty;
    private int receiptCnt;
    private List<Long> receiptUids;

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
}
