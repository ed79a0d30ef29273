package db;

import java.util.Collections;

import app.db.PromotionComboGroupTable;

/** Whether a combo category (one under the combo parent -998) has a combo that can be ordered at a table. */
public final class RetailCategoryTableFilter {
    private RetailCategoryTableFilter() {
    }

    public static boolean isAvailable(long categoryUid, long tableUid) {
        return !PromotionComboGroupTable.getInstance().queryByCategory(true, categoryUid, Collections.singletonList(tableUid)).isEmpty();
    }
}
