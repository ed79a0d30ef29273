package app.db;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import cn.valririo.www.mo.ProductStock;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Store stock downloaded page by page in stocktake mode: pages are collected, then written to the
 * product table in one transaction when the last page has arrived.
 */
public class PrintHelper {

    private static PrintHelper instance;

    private final Map<Long, BigDecimal> pendingStocks = new LinkedHashMap<>();

    private PrintHelper() {
    }

    public static synchronized PrintHelper getInstance() {
        if (instance == null) {
            instance = new PrintHelper();
        }
        return instance;
    }

    /** Collects one page of stocks; a later page wins for the same product. */
    public synchronized void saveStocks(ProductStock[] stocks) {
        for (ProductStock stock : stocks) {
            if (stock.getProductUid() != null) {
                pendingStocks.put(stock.getProductUid(), stock.getStock());
            }
        }
    }

    /** Writes the collected stocks to the products, all or none, and starts over. */
    public synchronized void flushStocks() {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        database.beginTransaction();
        try {
            for (Map.Entry<Long, BigDecimal> entry : pendingStocks.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("stock", entry.getValue() == null ? null : entry.getValue().toPlainString());
                database.update("product", values, "uid=?", new String[]{String.valueOf(entry.getKey())});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        pendingStocks.clear();
    }

    /** Drops stocks collected but not written, before a new download. */
    public synchronized void reset() {
        pendingStocks.clear();
    }
}
