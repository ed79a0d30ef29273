/*
 * Local table of member levels, handed out as one lazily built instance.
 */
package db;

import app.db.RowTable;
import cn.leapad.valririo.sync.entity.SyncCustomercategory;

/** The store's member levels (table customerCategory), with their enabled flag. */
public class CustomerCategoryDao extends RowTable<SyncCustomercategory> {

    private static CustomerCategoryDao instance;

    private CustomerCategoryDao() {
        // The enable column defaults to 1, so a level stored without that value gets enable 1.
        super("customerCategory", SyncCustomercategory.class, "uid BIGINT(19)", "name TEXT", "enable INTEGER DEFAULT 1", "data TEXT");
    }

    public static synchronized CustomerCategoryDao getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryDao();
        }
        return instance;
    }
}
