/*
 * Stores, in table customerPassProductItem, which products each customer pass covers, keyed by the
 * pass's customerPassProductUid and the productUid.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncCustomerPassProductItem;

import java.util.List;

/** The products each pass (times-card) of the member at the till covers, refilled with the passes. */
public class CustomerPassItemRepository extends RowTable<SyncCustomerPassProductItem> {

    private static CustomerPassItemRepository instance;

    private CustomerPassItemRepository() {
        super("customerPassProductItem", SyncCustomerPassProductItem.class, "customerPassProductUid BIGINT(19)", "productUid BIGINT(19)", "data TEXT");
    }

    public static synchronized CustomerPassItemRepository getInstance() {
        if (instance == null) {
            instance = new CustomerPassItemRepository();
        }
        return instance;
    }

    /**
     * Inserts the items one at a time in list order; an empty list stores nothing, and nothing
     * here removes rows stored earlier.
     */
    public void insertAll(List<SyncCustomerPassProductItem> items) {
        for (SyncCustomerPassProductItem item : items) {
            insert(item);
        }
    }
}
