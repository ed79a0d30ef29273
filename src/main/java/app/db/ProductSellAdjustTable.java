package app.db;

import java.math.BigDecimal;

/**
 * Stock adjustments of product batches made while selling (table productSellAdjust), by product and
 * batch number; stocktakes of some plan types take adjustQty as the new stock.
 */
public class ProductSellAdjustTable extends RowTable<ProductSellAdjustTable.BatchAdjust> {

    public static final ProductSellAdjustTable instance = new ProductSellAdjustTable();

    public static class BatchAdjust {
        private long productUid;
        private String batchNo;
        private BigDecimal adjustQty;

        public BigDecimal getAdjustQty() {
            return adjustQty;
        }
    }

    private ProductSellAdjustTable() {
        super("productSellAdjust", BatchAdjust.class, "productUid BIGINT(19)", "batchNo TEXT", "adjustQty decimal(10,5)");
    }
}
