package db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import cn.valririo.www.vo.SdkCategory;

/**
 * Whether a category has something to order at a table: an enabled product of it that is not limited to other
 * tables (productRestaurantTable lists the tables a product is limited to).
 */
public final class CategoryTableFilter {
    private CategoryTableFilter() {
    }

    public static boolean isAvailable(long categoryUid, long tableUid) {
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT product.uid FROM product LEFT JOIN productRestaurantTable rt"
                        + " ON rt.productUid=product.uid WHERE product.categoryUid=? AND product.enable=1 AND (rt.tableUid IS NULL OR rt.tableUid=?) LIMIT 1",
                new String[]{String.valueOf(categoryUid), String.valueOf(tableUid)})) {
            return cursor.moveToFirst();
        }
    }

    /** The categories that have something to order at the table, in their order. */
    public static List<SdkCategory> filterAvailable(List<SdkCategory> categories, long tableUid) {
        List<SdkCategory> available = new ArrayList<>();
        for (SdkCategory category : categories) {
            if (isAvailable(category.getUid(), tableUid)) {
                available.add(category);
            }
        }
        return available;
    }
}
