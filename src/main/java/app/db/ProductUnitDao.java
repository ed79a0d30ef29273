/*
 * Reads the productUnit table through RowTable, one unit by uid or every unit in id order.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncProductUnit;

import java.util.ArrayList;

/** The product units (piece, kg, box ...), by uid. */
public class ProductUnitDao extends RowTable<SyncProductUnit> {

    private static ProductUnitDao instance;

    private ProductUnitDao() {
        super("productUnit", SyncProductUnit.class, "uid BIGINT(19)", "userId INT", "name TEXT", "enable INT", "saveType INT");
    }

    public static synchronized ProductUnitDao getInstance() {
        if (instance == null) {
            instance = new ProductUnitDao();
        }
        return instance;
    }

    public SyncProductUnit findByUid(long uid) {
        // The lowest-id row with this uid, or null when none matches.
        return first("uid=?", new String[]{String.valueOf(uid)});
    }

    public ArrayList<SyncProductUnit> queryAll() {
        // A null where selects every row, ordered by id.
        return query(null, null);
    }
}
