package app.db;

import cn.leapad.valririo.sync.entity.SyncCustomerPassProduct;

/**
 * The pass (times-card) products of the member at the till (table customerPassProduct), refilled
 * whenever a member is attached, with their remaining availableTimes.
 */
public class PassProductRepository extends RowTable<SyncCustomerPassProduct> {

    private static PassProductRepository instance;

    private PassProductRepository() {
        super("customerPassProduct", SyncCustomerPassProduct.class, "uid BIGINT(19)", "customerUid BIGINT(19)",
                "availableTimes INT", "data TEXT");
    }

    public static synchronized PassProductRepository getInstance() {
        if (instance == null) {
            instance = new PassProductRepository();
        }
        return instance;
    }

    public long save(SyncCustomerPassProduct passProduct) {
        return saveByKey(passProduct, "uid");
    }

    public int update(SyncCustomerPassProduct passProduct) {
        return updateByKey(passProduct, "uid");
    }
}
