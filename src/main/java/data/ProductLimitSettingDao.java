/*
 * Reads the single limit-stock setting row, with its include-all flag and category count, from
 * product_limit_stock_setting.
 */
package data;

import app.db.RowTable;
import cn.leapad.valririo.sync.entity.SyncProductLimitStockSetting;

/** The store's limit-stock setting (one row, kept by the sync layer). */
public class ProductLimitSettingDao extends RowTable<SyncProductLimitStockSetting> {

    public static final ProductLimitSettingDao INSTANCE = new ProductLimitSettingDao();

    private ProductLimitSettingDao() {
        super("product_limit_stock_setting", SyncProductLimitStockSetting.class, "isIncludeAll INT", "categoryNum INT");
    }

    public SyncProductLimitStockSetting getSetting() {
        // Null where and args apply no filter, so whichever row the table yields first is taken as
        // the setting.
        return first(null, null);
    }
}
