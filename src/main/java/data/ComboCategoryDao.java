package data;

import app.db.RowTable;
import cn.leapad.valririo.sync.entity.SyncPromotionComboCategory;

/** The promotion combo categories (kept by the sync layer); queried with a where clause. */
public class ComboCategoryDao extends RowTable<SyncPromotionComboCategory> {

    public static final ComboCategoryDao INSTANCE = new ComboCategoryDao();

    private ComboCategoryDao() {
        super("promotion_combo_category", SyncPromotionComboCategory.class, "uid BIGINT(19)", "name TEXT",
                "enable INT", "hideFromClient INT", "data TEXT");
    }
}
