/*
 * Keeps one static SQLite handle for the whole app, opened lazily by getDatabase() and opened
 * again whenever it was closed. init() opens it and runs createTables(), which asks each listed
 * table class to create its table and issues CREATE TABLE IF NOT EXISTS itself for tables that no
 * class owns. Small static helpers count rows, check tables and columns, add columns, escape
 * literals and join ids for SQL that other classes build. The sync part fills tables from the
 * server. clearSyncTables() empties the tables of the entities in syncClasses. startSync() copies
 * that list into syncQueue and fetches one entity per request, each callback starting the next,
 * while ProgressEvents on the bus report how far it has got.
 */
package app.db;

import android.content.Context;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import api.ApiConfig;
import api.ApiRequestHelper;
import app.settings.AppSettings2;
import callback.ApiCallback;
import cn.leapad.valririo.sync.SyncDefinitionItemExecuteResult;
import cn.leapad.valririo.sync.SyncService;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.http.vo.SyncData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.util.DateUtil;

import app.pendingorder2.ClientPadOrderRuleDao;
import app.pendingorder2.ClientPadOrderRuleItemDao;
import app.pendingorder2.LianTaiConfigDao;
import app.pendingorder2.PendingOrderDao;
import app.pendingorder2.PendingOrderItemDao;
import app.pendingorder2.PendingOrderPaymentStore;
import app.pendingorder2.PendingOrderRefundItemTable;
import app.pendingorder2.PendingOrderTemporaryTable;
import app.pendingorder2.PendingOrderThirdCouponInfoTable;
import app.pendingorder2.ServiceBellStore;
import app.pendingorder2.TableStatusDao;
import cn.valririo.www.app.ManagerApp;
import data.CashierDao;
import data.ComboCategoryDao;
import data.ProductTagDao;
import data.FlowInTable;
import data.ProductAttributeForClothingTable;
import data.SaleProductHistoryTable;
import data.SdkUserTable;
import data.SyncTaskTable;
import db.CustomerAttributeDao;
import db.CustomerCategoryDao;
import db.PromotionComboProductTable;
import table.PetTypeManager;
import dao.CategoryDefaultDao;
import dao.ColorSizeDao;
import dao.ProductAttributeMappingDao;
import dao.SpuImageDao;
import db.TicketGratuityConfigDao;
import db.TicketGratuityRuleDao;
import db.CustomCodeRuleDao;
import db.PrepaidCardRuleDao;
import db.TravelCustomerRuleDao;

/**
 * Owns the app's one SQLite database. init() opens it through the app context and creates every table.
 */
public class DatabaseHelper {

    /**
     * getDatabase() and clearDatabase() both use this name, so the file that is opened is the one
     * that is deleted.
     */
    private static final String DATABASE_NAME = "valririo_pos.db";

    /**
     * The shared handle; it is set and cleared only inside the synchronized methods getDatabase()
     * and clearDatabase().
     */
    private static SQLiteDatabase database;

    /** The sync entities (class names) the next sync loads. */
    public static final List<String> syncClasses = new ArrayList<>();
    /** The entities of the running sync still to load. */
    public static final ConcurrentLinkedQueue<String> syncQueue = new ConcurrentLinkedQueue<>();
    private static boolean syncing;

    /** Opens the database if needed and creates every table; the app calls it at start. */
    public static synchronized void init() {
        // Runs under the class lock that getDatabase() also takes, so a second init() or an open
        // from another thread waits until every table here exists.
        getDatabase();
        createTables();
    }

    /**
     * The statements written here use CREATE TABLE IF NOT EXISTS, as do the createTable() methods
     * of AllocationItemDao and AllocationTaskItemDao, so on a later start an existing table is
     * left as it is; a column added to one of these definitions reaches an existing database only
     * through addColumn().
     */
    private static void createTables() {
        // Each line reaches one table class through its singleton field or getInstance() and asks
        // it to create its table; the calls run one after another on the thread that called
        // init().
        AdjustProductPriceTable.getInstance().createTable();
        AlipayBPaasNfcMemberSettingDao.INSTANCE.createTable();
        AllocationItemDao.INSTANCE.createTable();
        AllocationTaskItemDao.INSTANCE.createTable();
        AppointmentDao.getInstance().createTable();
        AttributeDao.getInstance().createTable();
        AuthTable.getInstance().createTable();
        CaseProductItemExtTable.getInstance().createTable();
        CaseProductRequestDao.getInstance().createTable();
        CashIncomeExpenseRecordTable.getInstance().createTable();
        CashierDao.getInstance().createTable();
        CashierProductAuthTable.getInstance().createTable();
        CategoryDao.getInstance().createTable();
        CategoryOptionDao.getInstance().createTable();
        CategoryRepository.getInstance().createTable();
        ChainStoreReceiveSheetDao.getInstance().createTable();
        ChargeRuleDao.getInstance().createTable();
        ChargeRuleGiftItemDao.getInstance().createTable();
        CheckHistoryTable.getInstance().createTable();
        ClientOperateDetailSync.getInstance().createTable();
        ClientPrinterTable.INSTANCE.createTable();
        ClientPrintTemplateTable.INSTANCE.createTable();
        CloudSyncManager.getInstance().createTable();
        CouponUsageDao.getInstance().createTable();
        CustomPayMethodTable.getInstance().createTable();
        CustomerAttributeDao.getInstance().createTable();
        CustomerBabyTagDao.getInstance().createTable();
        CustomerCategoryDiscountDao.getInstance().createTable();
        CustomerCategoryDao.getInstance().createTable();
        CustomerDepositRuleDao.getInstance().createTable();
        CustomerPassItemRepository.getInstance().createTable();
        CustomerPointExchangeRuleItemTable.getInstance().createTable();
        CustomerPrivilegeCardRuleDao.INSTANCE.createTable();
        CustomerTagDao.getInstance().createTable();
        CustomerTagGroupTable.getInstance().createTable();
        DatabaseHelper2.getInstance().createTable();
        DeliveryDowngradeDao.INSTANCE.createTable();
        DeliveryRouteService.getInstance().createTable();
        EmployeeRoleCashAuthDao.getInstance().createTable();
        FestivalPointRuleDao.getInstance().createTable();
        FlavorProductDao.getInstance().createTable();
        FlowInTable.getInstance().createTable();
        FreshStandardLibraryTable.getInstance().createTable();
        GuiderDao.getInstance().createTable();
        HangOrderOnlineTable.INSTANCE.createTable();
        HangReceiptSync.getInstance().createTable();
        InvoiceSettingRepository.getInstance().createTable();
        KitchenOrderDao.getInstance().createTable();
        LabelTemplateDao.getInstance().createTable();
        // the package labels' table (the full load fills it)
        data.PackageLabelModeDao.getInstance();
        LocalizationTable.INSTANCE.createTable();
        NewThirdPartyDrivePayTipDao.INSTANCE.createTable();
        NutrientDao.getInstance().createTable();
        NutrientRepository.getInstance().createTable();
        OperateLogSync.getInstance().createTable();
        OrderPayInfoDao.getInstance().createTable();
        PassProductPromotionTable.getInstance().createTable();
        PassProductRepository.getInstance().createTable();
        PaymentRecordManager.getInstance().createTable();
        PaymentStore.getInstance().createTable();
        PrepaidCardCostDao.getInstance().createTable();
        dao.BleDeviceTable.INSTANCE.createTable();
        dao.CloudPrinterDao.getInstance().createTable();
        dao.PrintOptionDao.getInstance().createTable();
        dao.PrinterRecordDao.getInstance().createTable();
        PrinterConfigTable.createTable();
        PrinterDao.getInstance().createTable();
        PrinterImageDao.getInstance().createTable();
        PrinterJobDao.getInstance().createTable();
        PrinterSyncManager.getInstance().createTable();
        ProducerDao.getInstance().createTable();
        ProductAttributeForClothingTable.getInstance().createTable();
        ProductAttributeManager.getInstance().createTable();
        data.ProductBrandTable.getInstance().createTable();
        ProductBatchTable.getInstance().createTable();
        ProductColorSizeGroupDao.getInstance().createTable();
        ProductCustomerPriceDao.getInstance().createTable();
        ProductDao.getInstance().createTable();
        ProductExtBarcodeTable.getInstance().createTable();
        ProductImageMatchAttemptTable.getInstance().createTable();
        ProductOptionManager.getInstance().createTable();
        ProductOrderPackageTable.INSTANCE.createTable();
        ProductPriceScheduleSync.getInstance().createTable();
        ProductProduceCipherGroupDao.INSTANCE.createTable();
        ProductProduceCipherTable.INSTANCE.createTable();
        ProductQuickAddDao.getInstance().createTable();
        ProductReminderTable.getInstance().createTable();
        ProductSelectionRuleDao.getInstance().createTable();
        ProductSelectionRuleTable.getInstance().createTable();
        ProductSellAdjustTable.instance.createTable();
        ProductSpecificationAttributeTable.getInstance().createTable();
        ProductSpecificationTable.getInstance().createTable();
        ProductStockPositionRuleValueRangeTable.INSTANCE.createTable();
        ProductTagGroupDao.getInstance().createTable();
        ProductTagMappingDao.getInstance().createTable();
        ProductUnitDao.getInstance().createTable();
        ProductUnitExchangeManager.getInstance().createTable();
        PromotionCashBackDao.getInstance().createTable();
        PromotionComboGroupTable.getInstance().createTable();
        PromotionComboProductTable.getInstance().createTable();
        PetTypeManager.getInstance().createTable();
        ComboCategoryDao.INSTANCE.createTable();
        ProductTagDao.getInstance().createTable();
        ColorSizeDao.getInstance().createTable();
        SpuImageDao.getInstance().createTable();
        ProductAttributeMappingDao.getInstance().createTable();
        CategoryDefaultDao.INSTANCE.createTable();
        PromotionCouponTable.getInstance().createTable();
        PromotionGiftTable.getInstance().createTable();
        PromotionRuleDao.getInstance().createTable();
        PromotionSecondHalfPriceDao.getInstance().createTable();
        PromotionShareRuleDao.getInstance().createTable();
        PromotionShareRuleExclusionTable.getInstance().createTable();
        PromotionStackableRuleDao.getInstance().createTable();
        PromotionStackableRuleItemTable.getInstance().createTable();
        PromotionSuperRuleDao.getInstance().createTable();
        PromotionSuperRuleItemTable.getInstance().createTable();
        RestaurantAreaDao.getInstance().createTable();
        RestaurantKdsProcessProductTable.INSTANCE.createTable();
        RestaurantKdsStationDao.INSTANCE.createTable();
        RestaurantTableDao.getInstance().createTable();
        SaleProductHistoryTable.getInstance().createTable();
        ScaleDeviceHotKeyDao.getInstance().createTable();
        ScaleDeviceSettingTable.getInstance().createTable();
        SdkSocketOrderItemDao.getInstance().createTable();
        SdkUserTable.instance.createTable();
        SelfServiceItemAttributeDao.getInstance().createTable();
        SelfServiceOrderItemTable.getInstance().createTable();
        SelfServiceOrderPayInfoTable.instance.createTable();
        SelfServiceOrderTable.getInstance().createTable();
        SelfServiceSettingDao.getInstance().createTable();
        SemiFinishedProductTable.getInstance().createTable();
        ServiceProjectTypeDao.getInstance().createTable();
        SettlementRuleDao.getInstance().createTable();
        ShoppingCardBasisDao.getInstance().createTable();
        ShoppingCardProductSelectionRuleItemDao.getInstance().createTable();
        ShoppingCardRuleTable.getInstance().createTable();
        ShoppingCardUsageTable.getInstance().createTable();
        SocketOrderDao.getInstance().createTable();
        StockFlowCheckDeliveryTable.getInstance().createTable();
        StockTakingPlanProductBatchStockItemTable.getInstance().createTable();
        StockflowRemarksOptionDao.INSTANCE.createTable();
        StocktakingShelvesSettingTable.getInstance().createTable();
        StoreCommitmentTable.getInstance().createTable();
        SubsidyAmountDao.getInstance().createTable();
        SubsidyRuleDao.getInstance().createTable();
        SubsidyRuleItemDao.getInstance().createTable();
        SupplierManager.getInstance().createTable();
        SupplierRangeDao.getInstance().createTable();
        SyncDao.getInstance().createTable();
        SyncLogTable.getInstance().createTable();
        SyncProductPriceDao.getInstance().createTable();
        SyncProductTagExtDao.getInstance().createTable();
        SyncRecordDao.getInstance().createTable();
        SyncSettingHelper.getInstance().createTable();
        SyncTaskTable.getInstance().createTable();
        SystemBroadcastTable.getInstance().createTable();
        TableForCashierDao.getInstance().createTable();
        TableProductPriceScheduleDetail.getInstance().createTable();
        TableStatusDao.getInstance().createTable();
        ClientPadOrderRuleDao.INSTANCE.createTable();
        ClientPadOrderRuleItemDao.INSTANCE.createTable();
        app.settings.CategoryHelper.createTable();
        LianTaiConfigDao.INSTANCE.createTable();
        PendingOrderDao.INSTANCE.createTable();
        PendingOrderItemDao.getInstance().createTable();
        PendingOrderPaymentStore.getInstance().createTable();
        PendingOrderRefundItemTable.INSTANCE.createTable();
        PendingOrderTemporaryTable.INSTANCE.createTable();
        PendingOrderThirdCouponInfoTable.INSTANCE.createTable();
        ServiceBellStore.getInstance().createTable();
        TakeawaySubItemTable.INSTANCE.createTable();
        TakeoutOrderItemTable.INSTANCE.createTable();
        TempProductTable.getInstance().createTable();
        ThirdPartyDrivePayConfigTable.INSTANCE.createTable();
        TicketCustomerDao.getInstance().createTable();
        TicketExtDao.getInstance().createTable();
        TicketGratuityConfigDao.INSTANCE.createTable();
        TicketGratuityRuleDao.INSTANCE.createTable();
        TicketPaymentOperateLogDao.getInstance().createTable();
        TravelCustomerRuleDao.INSTANCE.createTable();
        CustomCodeRuleDao.INSTANCE.createTable();
        PrepaidCardRuleDao.INSTANCE.createTable();
        UserBrandNoRuleTable.getInstance().createTable();
        UserBusinessTimeTable.INSTANCE.createTable();
        UserConfigTable.getInstance().createTable();
        UserFixedPayMethodTable.getInstance().createTable();
        UserLocationTable.INSTANCE.createTable();
        UserOperationReasonDao.INSTANCE.createTable();
        UserOptionDao.getInstance().createTable();
        UserOptionExtTable.getInstance().createTable();
        WholesaleShoppingCartRecordDao.getInstance().createTable();
        WholesaleTemplateInfoDao.getInstance().createTable();
        XmsmkCommDataTable.getInstance().createTable();
        // Named by ProductReminderTable.findReminderByProductUid (reminders linked to further products); no table owns it.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS productreminderproduct (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productReminderUid BIGINT(19), productUid BIGINT(19), UNIQUE(productReminderUid, productUid));");
        // Named by ProductDao2's queries (pass products, brands, table-only products, trace codes, separable products,
        // the stock check) and TakeoutOrderDao's (refund requests, allocation tasks); no table owns them.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS passproduct (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19), productUid BIGINT(19), enable INT, showInEshop INT, showInRShop INT, limitEndDateTime TEXT, UNIQUE(uid));");
        // UNIQUE(uid) makes SQLite reject a second row with the same brand uid unless the insert
        // asks to replace.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS productBrand (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19), name TEXT, UNIQUE(uid));");
        // One row per pair of product and restaurant table; a repeated pair is rejected by the
        // unique key.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS productRestaurantTable (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid BIGINT(19), tableUid BIGINT(19), UNIQUE(productUid, tableUid));");
        // No unique key here, so a product may hold several trace codes, and the same code may
        // even be stored twice.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS productTraceAbilityCode (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid BIGINT(19), code TEXT);");
        // One row per product, since productUid is unique.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS separableproduct (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid BIGINT(19), UNIQUE(productUid));");
        // product_check has no unique key; SQLite does not enforce the (10,5) precision of the
        // decimal columns and stores them with numeric affinity.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS product_check (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19), planUid BIGINT(19), participantUid BIGINT(19), productUnitUid BIGINT(19), productUnitName TEXT,"
                + "stock decimal(10,5), stockReset INT, updateStock decimal(10,5), remarks TEXT);");
        // One stock row per product.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS productStocksCheck (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid BIGINT(19), stock decimal(10,5), UNIQUE(productUid));");
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS tempSummaryStockTaking (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid BIGINT(19), newStock decimal(10,5), UNIQUE(productUid));");
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS productBatchForCheck (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid BIGINT(19), batchNo TEXT, enabled INT);");
        // uid is unique, so each refund request is stored once.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS productOrderRefundRequest (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19), productOrderId BIGINT(19), productOrderUserId BIGINT(19), state INT, comment TEXT,"
                + "createDateTime TEXT, updateDateTime TEXT, UNIQUE(uid));");
        // No id column: TakeoutOrderDao selects takeoutorder.* with this table's columns and reads the order's id by name.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS productorderallocationtask (uid INTEGER PRIMARY KEY,"
                + "productOrderNo TEXT, status SMALLINT, remarks TEXT);");
        AiCalculateRodsTable.getInstance().createTable();
        CaseItemDao.getInstance().createTable();
        CaseProductDao.getInstance().createTable();
        CreateCouponTable.getInstance().createTable();
        DbHelper.getInstance().createTable();
        FlowOutReturnNotifyTable.getInstance().createTable();
        FlowRequestItemDao.getInstance().createTable();
        HandoverTable.getInstance().createTable();
        HangItemStore.getInstance().createTable();
        HangOrderItemDao.getInstance().createTable();
        NeedAllocationOrderItemDao.getInstance().createTable();
        NoBarcodeProductTable.getInstance().createTable();
        ProductCkDao.getInstance().createTable();
        ProductDao2.getInstance().createTable();
        ProductFlowDao.getInstance().createTable();
        ProductImageManager.getInstance().createTable();
        ProductPriceManager.getInstance().createTable();
        TicketDao.getInstance().createTable();
        TicketItemTable.getInstance().createTable();
        VipTypeTerminalDeviceDao.getInstance().createTable();
        VipUserDao.getInstance().createTable();
        ClientSystemSettingPlanItemTable.INSTANCE.createTable();
        TakeoutOrderDao.getInstance().createTables();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        // Opens again when the handle was never set, was set to null by clearDatabase(), or has
        // been closed.
        if (database == null || !database.isOpen()) {
            // The app instance is the context, so the file lives in the app's private database
            // directory; openOrCreateDatabase creates it when it is absent.
            Context context = ManagerApp.getInstance();
            database = new SQLiteDatabase(context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null));
        }
        return database;
    }

    /** Closes and deletes the database file; the next getDatabase() starts an empty one. */
    public static synchronized void clearDatabase() {
        Context context = ManagerApp.getInstance();
        // Closed and set to null before the file is deleted, so the next getDatabase() opens a new
        // file; that file starts with no tables until init() runs again.
        if (database != null) {
            database.close();
            database = null;
        }
        context.deleteDatabase(DATABASE_NAME);
    }

    public static long count(String table, String where, String[] args) {
        // COUNT(*) without GROUP BY returns one row, so the moveToFirst() check only guards an
        // empty cursor; a null where counts the whole table, and the finally closes the cursor
        // even if reading throws.
        Cursor cursor = getDatabase().query(table, new String[]{"COUNT(*)"}, where, args, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /** Tickets still waiting for upload (sentState 1 or 6). */
    public static long countPending() {
        // Example: tickets with sentState 1, 1, 6 and 0 count as 3.
        return count("ticket", "sentState=? OR sentState=?", new String[]{"1", "6"});
    }

    public static int deleteWhere(String table, String where, String[] args) {
        // Returns the number of rows deleted; a null where deletes every row of the table.
        return getDatabase().delete(table, where, args);
    }

    public static boolean tableExists(String table) {
        // Matches the name exactly as stored, case included; clearSyncTables() uses a NOCASE match
        // instead.
        return count("sqlite_master", "type='table' AND name=?", new String[]{table}) > 0;
    }

    public static void dropTable(String table) {
        // IF EXISTS makes this do nothing for a table that is absent.
        getDatabase().execSQL("DROP TABLE IF EXISTS " + table);
    }

    public static boolean hasColumn(String table, String column) {
        Cursor cursor = getDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /** Adds a column to an existing table unless it is there already. */
    public static void addColumn(String table, String column, String type, String defaultValue) {
        // Checking first keeps ALTER TABLE from failing on a missing table or a duplicate column.
        // defaultValue goes into the SQL as it is, so 0 gives DEFAULT 0, while a text default must
        // carry its own single quotes.
        if (tableExists(table) && !hasColumn(table, column)) {
            getDatabase().execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + " DEFAULT " + defaultValue);
        }
    }

    public static void closeCursor(android.database.Cursor cursor) {
        // Accepts null and already-closed cursors, so callers can call it in a finally block
        // without their own checks.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Doubles single quotes so a keyword can sit inside a quoted SQL literal. */
    public static String escape(String keyword) {
        // Example: O'Neil becomes O''Neil; null becomes the empty string.
        return keyword == null ? "" : keyword.replace("'", "''");
    }

    /** Comma-separated ids for an IN (...) clause. */
    public static String joinIds(Collection<?> ids) {
        // Each id is appended by its string form without quotes, so this suits numeric ids; for
        // example, 3, 7 and 9 give 3,7,9, and an empty collection gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (Object id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /** The call-screen key of a web order's number: its scope "w" and its order number. */
    public static String buildTvMarkKey(cn.valririo.www.vo.web_order.ProductOrderAndItems order) {
        // Example: order number 1024 gives w_1024.
        return "w_" + order.getOrderNo();
    }

    public static void setSyncing(boolean value) {
        syncing = value;
    }

    /** Empties the local tables of the entities in syncClasses, so the next sync fills them anew. */
    public static void clearSyncTables() {
        // Iterates over a copy so that a change to syncClasses during the loop does not disturb
        // the iteration.
        for (String entityName : new ArrayList<>(syncClasses)) {
            String table = SyncService.tableName(entityName);
            // A table is emptied only if it exists, matched without regard to case, since deleting
            // from a missing table would fail; only the rows go, and the table stays.
            if (count("sqlite_master", "type='table' AND name=? COLLATE NOCASE", new String[]{table}) > 0) {
                getDatabase().delete(table, null, null);
            }
        }
    }

    /**
     * Loads the rows of each entity in syncClasses from the server into its table, one request an
     * entity; a ProgressEvent reports the percent done, 100 at the end and -1 when a request fails.
     */
    public static void startSync() {
        // The queue is refilled from syncClasses on each start, so anything left from an earlier
        // run, such as an entity that failed, is dropped first.
        syncQueue.clear();
        syncQueue.addAll(syncClasses);
        setSyncing(true);
        // total is fixed here for the whole run while the queue shrinks; with an empty
        // syncClasses, syncNext finds no entity and posts 100 at once, so no division happens.
        syncNext(syncQueue.size());
    }

    private static void syncNext(final int total) {
        // peek, not poll: the entity leaves the queue only after its rows are stored, so after a
        // failure it is still at the head.
        final String entityName = syncQueue.peek();
        if (entityName == null) {
            postSyncProgress(100);
            return;
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        List<String> tables = new ArrayList<>();
        // One table per request, named by SyncService from the entity name.
        tables.add(SyncService.tableName(entityName));
        params.put("tables", tables);
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/sync/queryByTables"), ManagerApp.getInstance(), params,
                SyncData.class, 0, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData data) {
                        // A reply the server marks unsuccessful ends the run here: -1 is posted
                        // and no further request is made.
                        if (!data.isSuccess()) {
                            postSyncProgress(-1);
                            return;
                        }
                        try {
                            SyncData syncData = (SyncData) data.getResult();
                            // A reply with no result or no result list stores nothing for this
                            // entity but still counts it as done below.
                            if (syncData != null && syncData.getSyncDefinitionItemExecuteResults() != null) {
                                for (SyncDefinitionItemExecuteResult result : syncData.getSyncDefinitionItemExecuteResults()) {
                                    SyncService.persistSelectResult(result.getEntityName(), result.getResult());
                                }
                            }
                        } catch (RuntimeException e) {
                            // A failure while storing ends the run just as a failed request does,
                            // with the entity still queued.
                            e.printStackTrace();
                            postSyncProgress(-1);
                            return;
                        }
                        syncQueue.poll();
                        // Example with 4 entities: after each of the first three, the queue holds
                        // 3, 2 and 1, and 25, 50 and 75 are posted; after the last, the queue is
                        // empty, nothing is posted here, and the next syncNext posts 100.
                        if (!syncQueue.isEmpty()) {
                            postSyncProgress((total - syncQueue.size()) * 100 / total);
                        }
                        // The next request starts from this callback, so only one request runs at
                        // a time and the entities load in syncClasses order.
                        syncNext(total);
                    }

                    @Override
                    public void error(ApiRespondData data) {
                        // A transport error also ends the run with -1 and leaves the entity
                        // queued.
                        postSyncProgress(-1);
                    }
                });
    }

    private static void postSyncProgress(int progress) {
        // Every progress value, 100 and -1 included, goes to the bus as a ProgressEvent.
        ProgressEvent event = new ProgressEvent();
        event.setProgress(progress);
        BusProvider.getInstance().post(event);
    }

    /** A sync has loaded everything: the data counts as synced as of now. */
    public static void onSyncComplete() {
        AppSettings2.setSyncDataSuccess(true);
        AppSettings2.setSyncDatetime(DateUtil.getDateTimeStr());
    }
}
