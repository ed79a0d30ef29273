package app.db;

import cn.valririo.www.vo.SdkProductBatch;

/** Batches of batch-managed products, by uid and productUid (enabled=1 for batches still in use). */
public class ProductBatchTable extends RowTable<SdkProductBatch> {

    private static ProductBatchTable instance;

    private ProductBatchTable() {
        super("productBatch", SdkProductBatch.class, "uid BIGINT(19)", "productUid BIGINT(19)", "batchNo TEXT", "enabled INT", "data TEXT");
    }

    public static synchronized ProductBatchTable getInstance() {
        if (instance == null) {
            instance = new ProductBatchTable();
        }
        return instance;
    }
}
