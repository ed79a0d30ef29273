/*
 * Keeps promotion coupon definitions in the promotionCoupon table, one row per coupon uid.
 * insertOrUpdateCoupon checks whether the uid exists and then calls insertCoupon or updateCoupon.
 * Both writers map every field of SdkPromotionCoupon to its column and store decimal amounts as
 * formatted strings. Every read goes through queryCoupons, which builds coupon objects by reading
 * columns by position, so the column order in createTable and the indexes in the reader must
 * change together. getCouponByUid, queryCouponsByWhere, queryCouponsByIds and
 * queryCouponPaymethodIds each narrow that reader with their own filter.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkPromotionCoupon;
import logging.AppLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 优惠券表
 */
public class PromotionCouponTable extends BaseTable {

    /**
     * Single shared instance, created on the first call to the synchronized getInstance.
     */
    private static PromotionCouponTable instance;

    public static synchronized PromotionCouponTable getInstance() {
        if (instance == null) {
            instance = new PromotionCouponTable();
        }
        return instance;
    }

    /**
     * Only the table name is set here; the database handle is assigned in createTable.
     */
    private PromotionCouponTable() {
        tableName = "promotionCoupon";
    }

    @Override
    public boolean createTable() {
        // Fetches the handle from DatabaseHelper before creating the table; every later method
        // uses it.
        database = DatabaseHelper.getDatabase();
        // Column order matters because queryCoupons reads by position: id is at index 0 and is
        // skipped, uid is at 1, and so on up to couponIncomeType at 41. Adding a column anywhere
        // but the end would shift every later index. UNIQUE(uid) rejects a second row with the
        // same uid, which is why writes go through the existence check in insertOrUpdateCoupon.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionCoupon (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "codeLength INTEGER," +
                "name TEXT," +
                "startDate TEXT," +
                "endDate TEXT," +
                "avaliableBeginTime TEXT," +
                "avaliableEndTime TEXT," +
                "description TEXT," +
                "avaliableQuantity INTEGER," +
                "couponTemplate TEXT," +
                "printingRequireCustomer INTEGER," +
                "printingRequireAmount INTEGER," +
                "requiredAmount DECIMAL(10,5)," +
                "enable INTEGER DEFAULT 1," +
                "canUseJustInTime INT(2) DEFAULT 0," +
                "printable INT(2) DEFAULT 1," +
                "usageLimitAmountType INT(2) DEFAULT 0," +
                "usageLimitAmount DECIMAL(10,5)," +
                "sellingPrice DECIMAL(10,5)," +
                "clientSalable INT(2) DEFAULT 0," +
                "countAmountInUse INT(2) DEFAULT 0," +
                "couponIncomeValue DECIMAL(10,5)," +
                "couponType INT(2)," +
                "couponIncomeCustomPaymethod VARCHAR(128) DEFAULT NULL," +
                "makeStartDate TEXT," +
                "makeEndDate TEXT," +
                "printingProductSelectionRuleUid INTEGER," +
                "customCodeCategoryUid INTEGER," +
                "customCodeCategoryUserId INTEGER," +
                "customCodeCategoryOrderIndex INTEGER," +
                "isWechatMerchantCode INT(2)," +
                "wechatMerchantCouponBatchId VARCHAR," +
                "payMethodLimit VARCHAR," +
                "usageLimitType INT(2)," +
                "usageLimitTimes INTEGER," +
                "giftAble INT(2)," +
                "beginDays INTEGER," +
                "enableCustomCode INT(2)," +
                "customCode VARCHAR(32)," +
                "assignCashier INTEGER," +
                "couponIncomeType SMALLINT(4) DEFAULT NULL," +
                "UNIQUE(uid)" +
                ");");
        return true;
    }

    /**
     * Fills all 41 data columns from the coupon and leaves id to AUTOINCREMENT.
     */
    public void insertCoupon(SdkPromotionCoupon coupon) {
        ContentValues values = new ContentValues();
        values.put("uid", coupon.getUid());
        values.put("codeLength", coupon.getCodeLength());
        values.put("name", coupon.getName());
        values.put("startDate", coupon.getStartDate());
        values.put("endDate", coupon.getEndDate());
        values.put("avaliableBeginTime", coupon.getAvaliableBeginTime());
        values.put("avaliableEndTime", coupon.getAvaliableEndTime());
        values.put("description", coupon.getDescription());
        values.put("avaliableQuantity", coupon.getAvaliableQuantity());
        values.put("couponTemplate", coupon.getCouponTemplate());
        values.put("printingRequireCustomer", coupon.getPrintingRequireCustomer());
        values.put("printingRequireAmount", coupon.getPrintingRequireAmount());
        BigDecimal requiredAmount = coupon.getRequiredAmount();
        // A missing required amount is stored as "0" instead of NULL, so readers always find a
        // number here. usageLimitAmount below follows the same rule.
        values.put("requiredAmount", requiredAmount == null ? "0" : NumberUtil.format(requiredAmount));
        values.put("enable", coupon.getEnable());
        values.put("canUseJustInTime", coupon.getCanUseJustInTime());
        values.put("printable", coupon.getPrintable());
        values.put("usageLimitAmountType", coupon.getUsageLimitAmountType());
        BigDecimal usageLimitAmount = coupon.getUsageLimitAmount();
        values.put("usageLimitAmount", usageLimitAmount != null ? NumberUtil.format(usageLimitAmount) : "0");
        values.put("sellingPrice", NumberUtil.format(coupon.getSellingPrice()));
        values.put("clientSalable", coupon.getClientSalable());
        values.put("countAmountInUse", coupon.getCountAmountInUse());
        values.put("couponIncomeValue", NumberUtil.format(coupon.getCouponIncomeValue()));
        values.put("couponType", coupon.getCouponType());
        values.put("couponIncomeCustomPaymethod", coupon.getCouponIncomeCustomPaymethod());
        values.put("makeStartDate", coupon.getMakeStartDate());
        values.put("makeEndDate", coupon.getMakeEndDate());
        values.put("printingProductSelectionRuleUid", coupon.getPrintingProductSelectionRuleUid());
        values.put("customCodeCategoryUid", coupon.getCustomCodeCategoryUid());
        values.put("customCodeCategoryUserId", coupon.getCustomCodeCategoryUserId());
        values.put("customCodeCategoryOrderIndex", coupon.getCustomCodeCategoryOrderIndex());
        values.put("isWechatMerchantCode", coupon.getIsWechatMerchantCode());
        values.put("wechatMerchantCouponBatchId", coupon.getWechatMerchantCouponBatchId());
        values.put("payMethodLimit", coupon.getPayMethodLimit());
        values.put("usageLimitType", coupon.getUsageLimitType());
        values.put("usageLimitTimes", coupon.getUsageLimitTimes());
        values.put("giftAble", coupon.getGiftAble());
        values.put("beginDays", coupon.getBeginDays());
        values.put("enableCustomCode", coupon.getEnableCustomCode());
        values.put("customCode", coupon.getCustomCode());
        values.put("assignCashier", coupon.getAssignCashier());
        values.put("couponIncomeType", coupon.getCouponIncomeType());

        // If this is called directly with a uid that already has a row, the UNIQUE(uid) constraint
        // rejects the insert; insertOrUpdateCoupon avoids that by checking first.
        database.insert(tableName, null, values);
    }

    /**
     * Writes the same 41 columns as insertCoupon, with the same "0" defaults for missing amounts.
     * When a column is added, both methods must be changed together.
     */
    public void updateCoupon(SdkPromotionCoupon coupon) {
        ContentValues values = new ContentValues();
        values.put("uid", coupon.getUid());
        values.put("codeLength", coupon.getCodeLength());
        values.put("name", coupon.getName());
        values.put("startDate", coupon.getStartDate());
        values.put("endDate", coupon.getEndDate());
        values.put("avaliableBeginTime", coupon.getAvaliableBeginTime());
        values.put("avaliableEndTime", coupon.getAvaliableEndTime());
        values.put("description", coupon.getDescription());
        values.put("avaliableQuantity", coupon.getAvaliableQuantity());
        values.put("couponTemplate", coupon.getCouponTemplate());
        values.put("printingRequireCustomer", coupon.getPrintingRequireCustomer());
        values.put("printingRequireAmount", coupon.getPrintingRequireAmount());
        BigDecimal requiredAmount = coupon.getRequiredAmount();
        values.put("requiredAmount", requiredAmount == null ? "0" : NumberUtil.format(requiredAmount));
        values.put("enable", coupon.getEnable());
        values.put("canUseJustInTime", coupon.getCanUseJustInTime());
        values.put("printable", coupon.getPrintable());
        values.put("usageLimitAmountType", coupon.getUsageLimitAmountType());
        BigDecimal usageLimitAmount = coupon.getUsageLimitAmount();
        values.put("usageLimitAmount", usageLimitAmount != null ? NumberUtil.format(usageLimitAmount) : "0");
        values.put("sellingPrice", NumberUtil.format(coupon.getSellingPrice()));
        values.put("clientSalable", coupon.getClientSalable());
        values.put("countAmountInUse", coupon.getCountAmountInUse());
        values.put("couponIncomeValue", NumberUtil.format(coupon.getCouponIncomeValue()));
        values.put("couponType", coupon.getCouponType());
        values.put("couponIncomeCustomPaymethod", coupon.getCouponIncomeCustomPaymethod());
        values.put("makeStartDate", coupon.getMakeStartDate());
        values.put("makeEndDate", coupon.getMakeEndDate());
        values.put("printingProductSelectionRuleUid", coupon.getPrintingProductSelectionRuleUid());
        values.put("customCodeCategoryUid", coupon.getCustomCodeCategoryUid());
        values.put("customCodeCategoryUserId", coupon.getCustomCodeCategoryUserId());
        values.put("customCodeCategoryOrderIndex", coupon.getCustomCodeCategoryOrderIndex());
        values.put("isWechatMerchantCode", coupon.getIsWechatMerchantCode());
        values.put("wechatMerchantCouponBatchId", coupon.getWechatMerchantCouponBatchId());
        values.put("payMethodLimit", coupon.getPayMethodLimit());
        values.put("usageLimitType", coupon.getUsageLimitType());
        values.put("usageLimitTimes", coupon.getUsageLimitTimes());
        values.put("giftAble", coupon.getGiftAble());
        values.put("beginDays", coupon.getBeginDays());
        values.put("enableCustomCode", coupon.getEnableCustomCode());
        values.put("customCode", coupon.getCustomCode());
        values.put("assignCashier", coupon.getAssignCashier());
        values.put("couponIncomeType", coupon.getCouponIncomeType());

        // Matches on uid, so a coupon whose uid has no row is not added. The uid column is
        // rewritten with its own value.
        database.update(tableName, values, "uid=?", new String[]{"" + coupon.getUid()});
    }

    /**
     * Synchronized, so the existence check and the chosen write run as one step relative to other
     * calls of this method on the shared instance.
     */
    public synchronized void insertOrUpdateCoupon(SdkPromotionCoupon coupon) {
        if (!exists("uid=?", new String[]{"" + coupon.getUid()})) {
            AppLog.info("GGGGG TablePromotionCoupon insertOrUpdateData insert");
            insertCoupon(coupon);
        } else {
            AppLog.info("GGGGG TablePromotionCoupon insertOrUpdateData edit");
            updateCoupon(coupon);
        }
    }

    /**
     * 查询使用中的自定义支付方式Uids
     */
    public List<Integer> queryCouponPaymethodIds() {
        List<Integer> result = new ArrayList<>();
        // Only enabled coupons whose income counts toward the in-use amount and that name a custom
        // pay method qualify. Example: a row with countAmountInUse=1, enable=1 and
        // couponIncomeCustomPaymethod "12" adds 12 to the result.
        String selection = "countAmountInUse=1 AND couponIncomeCustomPaymethod IS NOT NULL AND enable=1";
        // getInstance returns this same object, so the query runs on the same handle.
        List<SdkPromotionCoupon> coupons = PromotionCouponTable.getInstance().queryCouponsByWhere(selection, null);
        for (SdkPromotionCoupon coupon : coupons) {
            // The SQL filter already drops NULL, and this check also skips empty strings.
            // Non-empty values must be numeric, because Integer.parseInt throws otherwise.
            // Duplicates are kept, so two coupons with the same pay method add that id twice.
            if (!TextUtils.isEmpty(coupon.getCouponIncomeCustomPaymethod())) {
                result.add(Integer.parseInt(coupon.getCouponIncomeCustomPaymethod()));
            }
        }
        return result;
    }


    /**
     * Each id is split at its first underscore, and the part after it is the coupon uid. Ids
     * without an underscore are skipped. Example: {"c_5", "c_9", "x"} builds '5','9', and the
     * query becomes uid IN ('5','9') AND enable=1.
     */
    public List<SdkPromotionCoupon> queryCouponsByIds(String[] couponIds) {
        StringBuilder uids = new StringBuilder(64);
        for (String couponId : couponIds) {
            int idx = couponId.indexOf("_");
            if (idx != -1) {
                String uid = couponId.substring(idx + 1);
                uids.append("'");
                // quotes are doubled so the value stays inside the SQL literal
                uids.append(uid.replace("'", "''"));
                uids.append("',");
            }
        }

        if (uids.length() > 0) {
            // Removes the trailing comma left after the last appended id.
            uids.deleteCharAt(uids.length() - 1);
        }

        // When no id had an underscore, the builder is empty and no query runs, which avoids an
        // empty IN () clause.
        if (uids.length() > 0) {
            // The uids are embedded as quoted text literals. SQLite applies the INTEGER affinity
            // of the uid column to them when comparing, so '5' matches 5.
            return queryCouponsByWhere("uid IN (" + uids + ") AND enable=?", new String[]{"1"});
        } else {
            return new ArrayList<>();
        }
    }

    public SdkPromotionCoupon getCouponByUid(long couponUid) {
        // Passes a limit of "1", so at most one row is read. Returns null when no coupon has this
        // uid.
        List<SdkPromotionCoupon> result = queryCoupons("uid=?", new String[]{"" + couponUid}, "1");

        if (CollectionUtil.isNotEmpty(result)) {
            return result.get(0);
        }

        return null;
    }

    public List<SdkPromotionCoupon> queryCouponsByWhere(String selection, String[] selectionArgs) {
        // A null limit means the query has no LIMIT clause.
        return queryCoupons(selection, selectionArgs, null);
    }

    /**
     * Selects all columns, which come back in the order of createTable, and reads them by index;
     * index 0 (id) is never read. A null selection returns every row, and a null cursor yields an
     * empty list.
     */
    public List<SdkPromotionCoupon> queryCoupons(String selection, String[] selectionArgs, String limitStr) {
        List<SdkPromotionCoupon> result = new LinkedList<>();
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, null, limitStr);
        if (cursor != null) {
            // moveToFirst returns false on an empty cursor, so the body never runs and the list
            // stays empty.
            for (boolean m = cursor.moveToFirst(); m && !cursor.isAfterLast(); m = cursor.moveToNext()) {
                long uid = cursor.getLong(1);
                int codeLength = cursor.getInt(2);
                String name = cursor.getString(3);
                String startDate = cursor.getString(4);
                String endDate = cursor.getString(5);
                String avaliableBeginTime = cursor.getString(6);
                String avaliableEndTime = cursor.getString(7);
                String description = cursor.getString(8);
                int avaliableQuantity = cursor.getInt(9);
                String couponTemplate = cursor.getString(10);
                int printingRequireCustomer = cursor.getInt(11);
                int printingRequireAmount = cursor.getInt(12);
                String requiredAmount = cursor.getString(13);
                int enable = cursor.getInt(14);
                int canUseJustInTime = cursor.getInt(15);
                int printable = cursor.getInt(16);
                int usageLimitAmountType = cursor.getInt(17);
                String usageLimitAmount = cursor.getString(18);
                String sellingPrice = cursor.getString(19);
                int clientSalable = cursor.getInt(20);
                int countAmountInUse = cursor.getInt(21);
                String couponIncomeValue = cursor.getString(22);
                // Only couponType keeps SQL NULL as null. The Integer and Long fields below are
                // boxed from getInt and getLong, so they are never null.
                Integer couponType = cursor.isNull(23) ? null : cursor.getInt(23);
                String couponIncomeCustomPaymethod = cursor.getString(24);
                String makeStartDate = cursor.getString(25);
                String makeEndDate = cursor.getString(26);
                Long printingProductSelectionRuleUid = cursor.getLong(27);
                Long customCodeCategoryUid = cursor.getLong(28);
                Long customCodeCategoryUserId = cursor.getLong(29);
                Integer customCodeCategoryOrderIndex = cursor.getInt(30);
                Integer isWechatMerchantCode = cursor.getInt(31);
                String wechatMerchantCouponBatchId = cursor.getString(32);
                String payMethodLimit = cursor.getString(33);
                Integer usageLimitType = cursor.getInt(34);
                Integer usageLimitTimes = cursor.getInt(35);
                Integer giftAble = cursor.getInt(36);
                Integer beginDays = cursor.getInt(37);
                Integer enableCustomCode = cursor.getInt(38);
                String customCode = cursor.getString(39);
                Integer assignCashier = cursor.getInt(40);
                int couponIncomeType = cursor.getInt(41);

                SdkPromotionCoupon coupon = new SdkPromotionCoupon();
                coupon.setUid(uid);
                coupon.setCodeLength(codeLength);
                coupon.setName(name);
                coupon.setStartDate(startDate);
                coupon.setEndDate(endDate);
                // The two time strings are set only when present, so a NULL column leaves whatever
                // default SdkPromotionCoupon holds.
                if (avaliableBeginTime != null) {
                    coupon.setAvaliableBeginTime(avaliableBeginTime);
                }
                if (avaliableEndTime != null) {
                    coupon.setAvaliableEndTime(avaliableEndTime);
                }
                coupon.setDescription(description);
                coupon.setAvaliableQuantity(avaliableQuantity);
                coupon.setCouponTemplate(couponTemplate);
                coupon.setPrintingRequireCustomer(printingRequireCustomer);
                coupon.setPrintingRequireAmount(printingRequireAmount);
                // NumberUtil.parse turns the stored strings back into BigDecimal. For rows written
                // by this class, requiredAmount and usageLimitAmount hold at least "0" because of
                // the write-side default.
                coupon.setRequiredAmount(NumberUtil.parse(requiredAmount));
                coupon.setEnable(enable);
                coupon.setCanUseJustInTime(canUseJustInTime);
                coupon.setPrintable(printable);
                coupon.setUsageLimitAmountType(usageLimitAmountType);
                coupon.setUsageLimitAmount(NumberUtil.parse(usageLimitAmount));
                coupon.setSellingPrice(NumberUtil.parse(sellingPrice));
                coupon.setClientSalable(clientSalable);
                coupon.setCountAmountInUse(countAmountInUse);
                coupon.setCouponIncomeValue(NumberUtil.parse(couponIncomeValue));
                coupon.setCouponType(couponType);
                coupon.setCouponIncomeCustomPaymethod(couponIncomeCustomPaymethod);
                coupon.setMakeStartDate(makeStartDate);
                coupon.setMakeEndDate(makeEndDate);
                coupon.setPrintingProductSelectionRuleUid(printingProductSelectionRuleUid);
                coupon.setCustomCodeCategoryUid(customCodeCategoryUid);
                coupon.setCustomCodeCategoryUserId(customCodeCategoryUserId);
                coupon.setCustomCodeCategoryOrderIndex(customCodeCategoryOrderIndex);
                coupon.setIsWechatMerchantCode(isWechatMerchantCode);
                coupon.setWechatMerchantCouponBatchId(wechatMerchantCouponBatchId);
                coupon.setPayMethodLimit(payMethodLimit);
                coupon.setUsageLimitType(usageLimitType);
                coupon.setUsageLimitTimes(usageLimitTimes);
                coupon.setGiftAble(giftAble);
                coupon.setBeginDays(beginDays);
                coupon.setEnableCustomCode(enableCustomCode);
                coupon.setCustomCode(customCode);
                coupon.setAssignCashier(assignCashier);
                coupon.setCouponIncomeType(couponIncomeType);

                result.add(coupon);
            }
            cursor.close();
        }
        return result;
    }
}
