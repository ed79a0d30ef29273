/*
 * Gives one lazily created RowTable over productoption, with productOrder, the e-shop and
 * self-service hide flags, isTiming and data columns.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncProductOption;

/** Per-product display options (order on the till ...), by productUid. */
public class ProductOptionManager extends RowTable<SyncProductOption> {

    private static ProductOptionManager instance;

    private ProductOptionManager() {
        super("productoption", SyncProductOption.class, "productUid BIGINT(19)", "productOrder INT", "hideFromEShop INT", "hideFromSelfService INT", "isTiming INT", "data TEXT");
    }

    /**
     * Synchronized lazy creation, so callers on several threads share one instance.
     */
    public static synchronized ProductOptionManager getInstance() {
        if (instance == null) {
            instance = new ProductOptionManager();
        }
        return instance;
    }
}
