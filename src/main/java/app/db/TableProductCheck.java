package app.db;

import com.tencent.wcdb.Cursor;

import cn.valririo.www.mo.SdkProductCK;

import java.math.BigDecimal;

/**
 * The stocktake counted at the till in check mode: rows of product_ck that belong to no stock-sync
 * document (syncUid NULL or -1), one a product.
 */
public class TableProductCheck {

    private static TableProductCheck instance;

    private static final String OWN_ROWS = "(syncUid IS NULL OR syncUid=-1)";

    private TableProductCheck() {
    }

    public static synchronized TableProductCheck getInstance() {
        if (instance == null) {
            instance = new TableProductCheck();
        }
        return instance;
    }

    /** Stores the counted product, replacing its earlier count. */
    public synchronized void saveOrUpdate(SdkProductCK productCk) {
        ProductCkDao dao = ProductCkDao.getInstance();
        DatabaseHelper.getDatabase().delete("product_ck", OWN_ROWS + " AND barcode=?",
                new String[]{productCk.getSdkProduct().getBarcode()});
        dao.insertProduct(productCk);
    }

    /** The total counted quantity of the check. */
    public BigDecimal getTotalQty() {
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                "SELECT TOTAL(CAST(updateStock AS REAL)) FROM product_ck WHERE " + OWN_ROWS, null);
        try {
            return cursor.moveToFirst() ? BigDecimal.valueOf(cursor.getDouble(0)) : BigDecimal.ZERO;
        } finally {
            cursor.close();
        }
    }

    /** Enabled products not counted yet; the caller closes the cursor. */
    public Cursor getUncheckProductCursor() {
        return DatabaseHelper.getDatabase().rawQuery("SELECT * FROM product WHERE enable=1 AND barcode NOT IN"
                + " (SELECT barcode FROM product_ck WHERE " + OWN_ROWS + ")", null);
    }
}
