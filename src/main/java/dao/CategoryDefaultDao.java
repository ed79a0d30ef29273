package dao;

import app.db.RowTable;
import cn.leapad.valririo.sync.entity.SyncCategoryDefaultSetting;

/** A category's defaults for new products (food industry extended fields), by categoryUid. */
public class CategoryDefaultDao extends RowTable<SyncCategoryDefaultSetting> {

    public static final CategoryDefaultDao INSTANCE = new CategoryDefaultDao();

    private CategoryDefaultDao() {
        super("categoryDefaultSetting", SyncCategoryDefaultSetting.class, "uid BIGINT(19)", "categoryUid BIGINT(19)", "data TEXT");
    }
}
