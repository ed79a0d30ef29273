package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkStockTakingItem implements Serializable {
    private long productUid;
    private String batchItems;

    public long getProductUid() {
        return productUid;
    }

    public void setBatchItems(String batchItems) {
        this.batchItems = batchItems;
    }
}
