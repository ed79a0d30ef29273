package app.db;

import cn.leapad.valririo.sync.entity.SyncProductSN;

/**
 * Serial numbers of serial-managed products (table productSN), with their state (1 in stock, 2 held
 * by a sale in progress).
 */
public class ProductDao extends RowTable<SyncProductSN> {

    private static ProductDao instance;

    private ProductDao() {
        super("productSN", SyncProductSN.class, "productUid BIGINT(19)", "sn TEXT", "state INT", "data TEXT");
    }

    public static synchronized ProductDao getInstance() {
        if (instance == null) {
            instance = new ProductDao();
        }
        return instance;
    }

    /** The serial with this number, or null when it is unknown. */
    public SyncProductSN findBySn(String sn) {
        return first("sn=?", new String[]{sn});
    }
}
