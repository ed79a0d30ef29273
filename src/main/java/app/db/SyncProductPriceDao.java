/*
 * Keeps product purchase prices as RowTable rows with productUid, lastBuyPrice and the full
 * object.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncProductPrice;

/** Purchase prices of products (last buy price ...), by productUid. */
public class SyncProductPriceDao extends RowTable<SyncProductPrice> {

    private static SyncProductPriceDao instance;

    private SyncProductPriceDao() {
        // Columns win over the data copy when read, so an SQL update of lastBuyPrice alone still
        // shows up.
        super("productPrice", SyncProductPrice.class, "productUid BIGINT(19)", "lastBuyPrice decimal(10,5)", "data TEXT");
    }

    public static synchronized SyncProductPriceDao getInstance() {
        if (instance == null) {
            instance = new SyncProductPriceDao();
        }
        return instance;
    }
}
