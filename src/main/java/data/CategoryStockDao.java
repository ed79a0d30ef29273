package data;

import app.db.RowTable;

/**
 * The sell scope of the limit-stock setting: categories included, products included and products
 * excluded (rows kept by the sync layer).
 */
public class CategoryStockDao extends RowTable<CategoryStockDao.ScopeItem> {

    public static final int INCLUDED_CATEGORY = 1;
    public static final int INCLUDED_PRODUCT = 2;
    public static final int EXCLUDED_PRODUCT = 3;

    public static final CategoryStockDao INSTANCE = new CategoryStockDao();

    /** One row of the scope: what it names (category or product uid) and how. */
    public static class ScopeItem {
        public int scopeType;
        public String targetUid;
    }

    private CategoryStockDao() {
        super("product_limit_stock_scope", ScopeItem.class, "scopeType INT", "targetUid TEXT");
    }

    public ScopeItem findIncludedCategory(String categoryUid) {
        return find(INCLUDED_CATEGORY, categoryUid);
    }

    public ScopeItem findIncludedProduct(String productUid) {
        return find(INCLUDED_PRODUCT, productUid);
    }

    public ScopeItem findExcludedProduct(String productUid) {
        return find(EXCLUDED_PRODUCT, productUid);
    }

    private ScopeItem find(int scopeType, String targetUid) {
        return first("scopeType=? AND targetUid=?", new String[]{String.valueOf(scopeType), targetUid});
    }
}
