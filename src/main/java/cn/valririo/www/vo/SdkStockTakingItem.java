/*
 * Ties a product uid to its batch stock entries from a stock-taking plan. The product uid is
 * read-only, while the batch list can be replaced, and the setter stores the given list reference
 * as is.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

import cn.leapad.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;

public class SdkStockTakingItem implements Serializable {
    private long productUid;
    private List<SyncStockTakingPlanProductBatchStockItem> batchItems;

    public long getProductUid() {
        return productUid;
    }

    public List<SyncStockTakingPlanProductBatchStockItem> getBatchItems() {
        return batchItems;
    }

    public void setBatchItems(List<SyncStockTakingPlanProductBatchStockItem> batchItems) {
        this.batchItems = batchItems;
    }
}
