/*
 * Local table of customer attribute key and value pairs, handed out as one lazily built instance.
 */
package db;

import app.db.RowTable;
import cn.leapad.valririo.sync.entity.SyncUserCustomerAttribute;

/** The store's customer attribute names (key → label); filled by the sync layer. */
public class CustomerAttributeDao extends RowTable<SyncUserCustomerAttribute> {

    private static CustomerAttributeDao instance;

    private CustomerAttributeDao() {
        super("userCustomerAttribute", SyncUserCustomerAttribute.class, "attributeKey TEXT", "attributeValue TEXT");
    }

    /**
     * Synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized CustomerAttributeDao getInstance() {
        if (instance == null) {
            instance = new CustomerAttributeDao();
        }
        return instance;
    }
}
