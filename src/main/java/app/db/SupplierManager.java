/*
 * Keeps the store's suppliers as RowTable rows with uid, name, enable and the full object in data.
 */
package app.db;

import cn.valririo.www.vo.SdkSupplier;

/** The store's suppliers, by uid. */
public class SupplierManager extends RowTable<SdkSupplier> {

    private static SupplierManager instance;

    private SupplierManager() {
        // The data column holds fields beyond the three named columns.
        super("supplier", SdkSupplier.class, "uid BIGINT(19)", "name TEXT", "enable INT", "data TEXT");
    }

    public static synchronized SupplierManager getInstance() {
        if (instance == null) {
            instance = new SupplierManager();
        }
        return instance;
    }
}
