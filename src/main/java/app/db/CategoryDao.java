package app.db;

import cn.leapad.valririo.sync.entity.SyncCate;

import java.util.List;

/**
 * Product-to-category settings (table cate), one row a product: the kitchen and label printers of
 * its category, whether it is sold by weight or by count, and its sell state.
 */
public class CategoryDao extends RowTable<SyncCate> {

    private static CategoryDao instance;

    private CategoryDao() {
        super("cate", SyncCate.class, "productUid BIGINT(19)", "categoryUid BIGINT(19)", "isWeighing INT",
                "isCounting INT", "sellState INT", "printerUids TEXT", "labelPrinterUids TEXT", "data TEXT");
    }

    public static synchronized CategoryDao getInstance() {
        if (instance == null) {
            instance = new CategoryDao();
        }
        return instance;
    }

    public List<SyncCate> queryWithLimit(String where, String[] args, String limit) {
        return query(where, args, "id", limit);
    }
}
