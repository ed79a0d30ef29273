/*
 * Gives one lazily created RowTable over productcommonattribute. Each switch check goes through
 * isOn, which asks exists for a row of the product whose named column equals 1. removeByProductUid
 * deletes the product's rows.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;

/**
 * Per-product settings shared by all stores (table productcommonattribute, one row a product):
 * PLU code, brand, serial-number, batch and stock-limit switches, minimum sell price.
 */
public class ProductAttributeManager extends RowTable<SyncProductCommonAttribute> {

    private static ProductAttributeManager instance;

    private ProductAttributeManager() {
        super("productcommonattribute", SyncProductCommonAttribute.class, "productUid BIGINT(19)", "brandUid BIGINT(19)",
                "pluCode TEXT", "isBarcodeScale INT", "isNewly INT", "enableSN INT", "enableBatch INT",
                "enableTraceabilityCode INT", "limitStock INT", "allowStockFlowOutReturn INT", "stockPosition TEXT",
                "canAppointed INT", "limitMinSellPrice decimal(10,2)", "specProductOrder decimal(10,2)",
                "minutesForSalePrice INT", "minutesForFree INT", "atLeastMinutes INT", "atLeastAmount decimal(10,2)",
                "ifNeedMake INT", "rShopDisplayName TEXT", "data TEXT");
    }

    public static synchronized ProductAttributeManager getInstance() {
        if (instance == null) {
            instance = new ProductAttributeManager();
        }
        return instance;
    }

    /**
     * The column name is concatenated into the SQL, so only the fixed names used below belong
     * here. Only a stored 1 counts: 0, 2, null or no row for the product give false, for example
     * enableBatch=2 gives false.
     */
    private boolean isOn(long productUid, String column) {
        return exists("productUid=? AND " + column + "=1", new String[]{String.valueOf(productUid)});
    }

    public boolean isBatchEnabled(long productUid) {
        return isOn(productUid, "enableBatch");
    }

    public boolean isSnEnabled(long productUid) {
        return isOn(productUid, "enableSN");
    }

    public boolean isTraceCodeEnabled(long productUid) {
        return isOn(productUid, "enableTraceabilityCode");
    }

    /** True when the product may not be sold beyond its stock. */
    public boolean isStockLimited(long productUid) {
        // Reads the limitStock column with the same exactly-1 rule.
        return isOn(productUid, "limitStock");
    }

    /**
     * Returns the number of rows deleted, 0 when the product had none.
     */
    public int removeByProductUid(long productUid) {
        return delete("productUid=?", new String[]{String.valueOf(productUid)});
    }
}
