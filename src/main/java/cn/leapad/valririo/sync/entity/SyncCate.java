/*
 * Plain data holder whose numeric fields are primitives, so unlike the wrapper-based sync rows
 * they read as 0 when never set and can never be null; only the two printer strings can be null.
 */
package cn.leapad.valririo.sync.entity;

/** A product's category row (table cate): its category, weighing/counting, sell state and printers. */
public class SyncCate {
    private long productUid;
    private long categoryUid;
    /**
     * Primitive int flags: a stored 0 cannot be told apart from a column that was never set.
     */
    private int isWeighing;
    private int isCounting;
    private int sellState;
    /**
     * Held as one string each; nothing here splits them into separate uids.
     */
    private String printerUids;
    private String labelPrinterUids;

    public String getPrinterUids() {
        return printerUids;
    }

    public void setPrinterUids(String printerUids) {
        this.printerUids = printerUids;
    }

    public String getLabelPrinterUids() {
        return labelPrinterUids;
    }

    public void setLabelPrinterUids(String labelPrinterUids) {
        this.labelPrinterUids = labelPrinterUids;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public int getIsWeighing() {
        return isWeighing;
    }

    public void setIsWeighing(int isWeighing) {
        this.isWeighing = isWeighing;
    }

    public int getIsCounting() {
        return isCounting;
    }

    public void setIsCounting(int isCounting) {
        this.isCounting = isCounting;
    }

    public int getSellState() {
        return sellState;
    }

    public void setSellState(int sellState) {
        this.sellState = sellState;
    }
}
