package app.settings;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import cn.valririo.www.vo.SdkPromotionComboGroup;

/**
 * The client-pad order rules (rows of clientpadorderuledetail, kept by the sync layer): entities
 * hidden from the client pad. entityType 0 names a product, 2 a combo group.
 */
public class CategoryHelper {

    private static final String TABLE = "clientpadorderuledetail";
    private static final int ENTITY_PRODUCT = 0;
    private static final int ENTITY_COMBO_GROUP = 2;

    private static CategoryHelper instance;

    public static synchronized CategoryHelper getInstance() {
        if (instance == null) {
            instance = new CategoryHelper();
            createTable();
        }
        return instance;
    }

    /** The rules' table; the database's start creates it, as ProductDao2's client-pad product query reads it. */
    public static void createTable() {
        DatabaseHelper.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, entityKey BIGINT(19), entityType INT, hideFromClientPad INT)");
    }

    /** On when the store has rules hiding something from the client pad. */
    public boolean isEnabled() {
        return DatabaseHelper.count(TABLE, "hideFromClientPad=?", new String[]{"1"}) > 0;
    }

    /** An SQL condition leaving out the products hidden from the client pad; column names the product uid. */
    public String buildHiddenFilter(String column) {
        return " AND " + column + " NOT IN (SELECT cpord.entityKey FROM " + TABLE
                + " cpord WHERE cpord.entityType=" + ENTITY_PRODUCT + " AND cpord.hideFromClientPad=1) ";
    }

    /** The groups not hidden from the client pad, in their order. */
    public List<SdkPromotionComboGroup> filterComboGroups(List<SdkPromotionComboGroup> groups) {
        List<SdkPromotionComboGroup> result = new ArrayList<>();
        if (groups == null) {
            return result;
        }
        for (SdkPromotionComboGroup group : groups) {
            if (DatabaseHelper.count(TABLE, "entityType=? AND entityKey=? AND hideFromClientPad=?",
                    new String[]{String.valueOf(ENTITY_COMBO_GROUP), String.valueOf(group.getUid()), "1"}) == 0) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * A new product of the category takes the kitchen printers the category's products print to (the first product
     * with printers set): they replace the printers in the list, and refresh runs once they are in.
     */
    public static void saveDefaults(long categoryUid, java.util.ArrayList<cn.valririo.www.mo.SelectValue> printers,
                                    kotlin.jvm.functions.Function0<kotlin.Unit> refresh) {
        for (cn.leapad.valririo.sync.entity.SyncCate cate : app.db.CategoryDao.getInstance().query(
                "productUid IN (SELECT uid FROM product WHERE categoryUid=?)", new String[]{String.valueOf(categoryUid)})) {
            if (android.text.TextUtils.isEmpty(cate.getPrinterUids())) {
                continue;
            }
            printers.clear();
            for (String uid : cate.getPrinterUids().split(",")) {
                for (cn.valririo.www.mo.LocalUserPrinter printer : config.AppConfig2.localUserPrinters) {
                    if (String.valueOf(printer.getUserPrinter().getUid()).equals(uid.trim())) {
                        printers.add(new cn.valririo.www.mo.SelectValue(printer.getUserPrinter().getName(), printer.getUserPrinter().getUid()));
                    }
                }
            }
            refresh.invoke();
            return;
        }
    }
}
