package app.db;

import cn.leapad.valririo.sync.entity.SyncProductBatch;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatchPrice;

/** Sell prices of product batches, by product and batch number. */
public class ProductPriceManager extends RowTable<SdkProductBatchPrice> {

    private static ProductPriceManager instance;

    private ProductPriceManager() {
        super("productBatchPrice", SdkProductBatchPrice.class, "productUid BIGINT(19)", "batchNo TEXT", "batchPrice decimal(10,5)", "data TEXT");
    }

    public static synchronized ProductPriceManager getInstance() {
        if (instance == null) {
            instance = new ProductPriceManager();
        }
        return instance;
    }

    /** The price of the product's batch, or null when the batch has no own price. */
    public SdkProductBatchPrice getBatchPrice(SdkProduct product, SyncProductBatch batch) {
        return first("productUid=? AND batchNo=?", new String[]{String.valueOf(product.getUid()), batch.getBatchNo()});
    }
}
