/*
 * Reads and writes the local SQLite product table: creates it with its indexes, stores SdkProduct
 * objects from the server, writes stock values, and builds the SQL behind product lists, searches,
 * counts, stock checks and scale lists. Read paths assemble SQL from shared pieces (columns() or
 * baseColumns(), filter fragments, a multi-spec GROUP BY expression and orderBy). They either hand
 * the Cursor back or turn rows into SdkProduct through readSdkProduct, which reads product.* by
 * position. Filters follow global settings in AppConfig, AppState, SellingManager and
 * FeatureSwitch, so one call can yield different SQL. Stock writes look up the stored row first so
 * changes can be logged.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.checkout.SellingManager;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.config.CategoryConfig;
import logger.AppLogger;
import tags.ProductTagSource;
import app.settings.AppSettings2;
import app.settings.CategoryHelper;
import logging.AppLog;
import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.sync.entity.SyncUser;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

// 商品表的读写
public class ProductDao2 extends BaseTable {

    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance hands
     * other threads a fully constructed object.
     */
    private static volatile ProductDao2 instance;
    /**
     * Creation-time column used as the default or tie-break order in many queries below and inside
     * defaultOrder.
     */
    public static String createdColumn = "createdDatetime";
    /**
     * Default sort: by productoption order, with rows lacking one treated as 9999999 so they go
     * last, then by creation time. It names the alias po, so it only works in queries whose column
     * list defines po, as columns() and baseColumns() do.
     */
    public static String defaultOrder = "IFNULL(po,9999999), " + ProductDao2.createdColumn;
    // 盘点时关联启用批次商品的批次号
    private String batchJoin = " LEFT JOIN (SELECT productUid AS batchProductUid, batchNo FROM productBatchForCheck WHERE enabled=1 GROUP BY batchProductUid) ON (pca.enableBatch=1 AND product.uid=batchProductUid) ";

    /**
     * Private so instances come only from getInstance; sets the inherited tableName to product.
     */
    private ProductDao2() {
        tableName = "product";
    }

    /**
     * Builds the leading part of a search WHERE clause, ending in "AND " so the caller can append
     * the keyword condition directly. With applyEnableFilter false it admits enable 1, 0 or null,
     * which still leaves out rows toggled to -1. In sale mode it drops products whose pass
     * promotion is disabled or hidden, and unless setShowAllEnable is true it drops categories
     * hidden from the client, which needs categoryOption joined in the final query.
     */
    private String enableCondition(boolean enableHiddenWithoutStock, boolean setShowAllEnable, boolean applyEnableFilter) {
        String where = "";
        if (applyEnableFilter) {
            where += "product.enable=1 ";
        } else {
            where += " (product.enable=1 OR product.enable=0 OR product.enable is null) ";
        }
        if (SellingManager.isCurrentSaleMode()) {
            where += " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
            // 是否过滤客户端隐藏的分类
            if (!setShowAllEnable) {
                where += "  AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0) ";
            }
        }
        where += "AND ";

        // Either the caller's flag or the selling manager's setting is enough to hide products
        // marked noStock; a null noStock counts as 0.
        if (enableHiddenWithoutStock || AppState.sellingManager.hideNoStockProducts()) {
            where += "(product.noStock=0 OR product.noStock is null) AND ";
        }
        return where;
    }

    /**
     * Column list for stock-check queries. lowPrice and highPrice are both the single current
     * price cast to text, since nothing is grouped. newStock is real only when isGroupSale is
     * true, batchNo is nulled for order weighing, and qtyTable picks where stock comes from:
     * "sctp" also supplies baseUnitName from sctp, any other alias takes it from the pu unit join.
     * The query must join tpc, pu and the qtyTable alias for this list to resolve.
     */
    public static String productColumns(boolean isGroupSale, boolean isOrderWeighing, String qtyTable) {
        return "product.*,product.uid _id," + sellPriceText() + " lowPrice, " + sellPriceText() + " highPrice"
                + ", updateStock"
                + ", remarks"
                + ", tpc.productUnitUid"
                + ", productUnitName"
                + ", tpc.planUid AS planUid"
                + ", participantUid"
                + ", " + (isGroupSale ? "newStock" : "NULL AS newStock")
                + ", " + (isOrderWeighing ? "NULL AS " : "") + "batchNo"
                + ", " + (qtyTable.equals("sctp") ? "sctp.unitName" : "pu.name") + " AS baseUnitName, "
                + qtyTable + ".stock, tpc.stockReset"
                + ",LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa";
    }

    /**
     * Subquery of product uids whose extra barcode matches the keyword. Normally an exact match
     * against the lower-cased extra barcode. It becomes a LIKE on the '%keyword%' pattern only
     * when no exact match is asked for, mode is 1, the keyword is non-empty, one of the two fuzzy
     * barcode switches is on and AppConfig does not disable fuzzy extra barcodes. Example: keyword
     * 69 in mode 1 with fuzzy search on also matches extra barcode 6901.
     */
    @NonNull
    private static String extBarcodeSubquery(String escapedKeyword, int mode, String likeParam, boolean exactMatch) {
        String extBarcodeQuery = "(select productUid from productextbarcodes where LOWER(productextbarcodes.extBarcode)='" + escapedKeyword + "')";
        if (!exactMatch && mode == 1 && !TextUtils.isEmpty(escapedKeyword) && (FeatureSwitch.isFuzzyBarcodeSearch() || FeatureSwitch.isFuzzyBarcodeScan()) && !AppConfig.disableFuzzyExtBarcode) {
            extBarcodeQuery = "(select productUid from productextbarcodes where LOWER(productextbarcodes.extBarcode) LIKE " + likeParam + ")";
        }
        return extBarcodeQuery;
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static ProductDao2 getInstance() {
        if (instance == null) {
            synchronized (ProductDao2.class) {
                if (instance == null) {
                    instance = new ProductDao2();
                }
            }
        }
        return instance;
    }

    /**
     * Logs, with a caller trace, when the price about to be written (showSellPrice) differs from
     * sellPrice. Nothing is logged for a null product, when either price is null, or when the two
     * compare equal by value, so 5.0 and 5.00 do not log.
     */
    private void logSellPriceMismatch(SdkProduct product, String action) {
        if (product == null) {
            return;
        }
        BigDecimal showSellPrice = product.getShowSellPrice();
        BigDecimal sellPrice = product.getSellPrice();
        if (showSellPrice == null || sellPrice == null) {
            return;
        }
        if (showSellPrice.compareTo(sellPrice) == 0) {
            return;
        }
        AppLogger.getInstance().info("商品售价写库保护：action=", action,
                ", name=", product.getName(),
                ", barcode=", product.getBarcode(),
                ", uid=", product.getUid(),
                ", showSellPrice=", showSellPrice,
                ", sellPrice2=", product.getSellPrice2(),
                ", getSellPrice=", sellPrice,
                ", isWholeSaleMode=", AppSettings2.isWholeSaleMode(),
                ", showWholesalePrice=", AppState.isShowWholesalePrice(),
                ", caller=", callerTrace()
        );
    }

    /**
     * Finds the stored row that a write with this searchType will hit: by uid for 0, by barcode
     * for 1 when the barcode is non-empty. Any other type, a null product or an empty barcode
     * gives null, and the stock log then falls back to a plain action line.
     */
    private SdkProduct findExisting(SdkProduct product, int searchType) {
        if (product == null) {
            return null;
        }
        if (searchType == 0) {
            return findById(product.getUid());
        }
        if (searchType == 1 && !TextUtils.isEmpty(product.getBarcode())) {
            return findOne("barcode=?", new String[]{product.getBarcode()});
        }
        return null;
    }

    /**
     * Wraps an SdkProduct in a Product and copies optional columns that only some queries select.
     * Each is read only when getColumnIndex finds it (-1 means absent), so the same method serves
     * plain lists, grouped lists, promotion joins and scale hot-key queries.
     */
    private Product buildProduct(Cursor cursor, SdkProduct sdkProduct, BigDecimal sellPrice) {
        Product product = new Product(sdkProduct, sellPrice);
        int tempIndex = cursor.getColumnIndex("lowPrice");
        if (tempIndex > -1) {
            BigDecimal lowPrice = NumberUtil2.toBigDecimal(cursor.getString(tempIndex));
            product.setShowMinPrice(lowPrice);
        }
        tempIndex = cursor.getColumnIndex("highPrice");
        if (tempIndex > -1) {
            BigDecimal highPrice = NumberUtil2.toBigDecimal(cursor.getString(tempIndex));
            product.setShowMaxPrice(highPrice);
        }
        // itemCnt comes from COUNT(1) in baseColumns; a group that collapsed more than one row
        // marks the product as having more items.
        tempIndex = cursor.getColumnIndex("itemCnt");
        if (tempIndex > -1) {
            int itemCnt = cursor.getInt(tempIndex);
            product.setHasMore(itemCnt > 1);
        }

        tempIndex = cursor.getColumnIndex("passProductUid");
        if (tempIndex > -1) {
            long promotionProductUid = cursor.getLong(tempIndex);
            product.setPromotionPassProductUid(promotionProductUid);
        }
        // 电子秤热键商品的相关字段
        int pluCodeIndex = cursor.getColumnIndex("pluCode");
        int isCountingIndex = cursor.getColumnIndex("isCounting");
        int keyIndex = cursor.getColumnIndex("key");
        int hkPluCodeIndex = cursor.getColumnIndex("hkPluCode");
        if (pluCodeIndex > -1) {
            product.setPluCode(cursor.getString(pluCodeIndex));
        }

        if (isCountingIndex > -1) {
            product.setIsCounting(cursor.getInt(isCountingIndex));
        }

        if (keyIndex > -1) {
            product.setHotKey(cursor.getInt(keyIndex));
        }

        // A scale hot-key row carrying a PLU code (selected as hkPluCode) sets the transfer flag;
        // a missing column, missing row or null code leaves it unset.
        if (hkPluCodeIndex > -1 && cursor.getString(hkPluCodeIndex) != null) {
            product.setTransfer(true);
        }
        // Display barcode: attribute5 when non-empty; otherwise the barcode up to and including
        // its first dash, e.g. ABC-01 gives index 3+1=4 and shows ABC-; otherwise the whole
        // barcode. With an empty attribute5 the barcode must be non-null, because contains is
        // called on it.
        String originBarcode = sdkProduct.getBarcode();

        if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
            product.setShowBarcode(sdkProduct.getAttribute5());
        } else if (originBarcode.contains("-")) {
            int index = originBarcode.indexOf("-") + 1;
            product.setShowBarcode(originBarcode.substring(0, index));
        } else {
            product.setShowBarcode(originBarcode);
        }
        return product;
    }

    // 调用栈中最多6个应用内的调用者
    private String callerTrace() {
        // Walks the current stack from the newest frame, keeping only frames whose class name
        // contains the package fragment tested below and skipping this class's own frames. Each is
        // written as Class.method:line and joined with " <- ", e.g. a.B.save:40 <- a.C.onClick:12.
        // An empty string comes back when no frame qualifies.
        StringBuilder sb = new StringBuilder(256);
        StackTraceElement[] elements = new Throwable().getStackTrace();
        int count = 0;
        for (StackTraceElement element : elements) {
            if (element == null || element.getClassName() == null) {
                continue;
            }
            String cls = element.getClassName();
            if (!cls.contains("valririo")) {
                continue;
            }
            if (ProductDao2.class.getName().equals(cls)) {
                continue;
            }
            if (count > 0) {
                sb.append(" <- ");
            }
            sb.append(cls).append(".").append(element.getMethodName()).append(":").append(element.getLineNumber());
            count++;
            if (count >= 6) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Extra WHERE text for modes SellingManager.isNewlyFilterMode accepts: keeps rows whose
     * isNewly on the given alias is null or anything but 5. Other modes get an empty string, so
     * the alias need not be joined then.
     */
    private static String newlyCondition(int mode, String alias) {
        if (!SellingManager.isNewlyFilterMode(mode)) {
            return "";
        }
        return " AND (" + alias + ".isNewly IS NULL OR " + alias + ".isNewly<>5) ";
    }

    /**
     * Runs the main search SQL with keyword-aware ordering, grouping allowed and no
     * restaurant-table filter, then moves to the first row. The cursor is returned even when empty
     * (moveToFirst false is ignored), so callers check getCount or isAfterLast and close it
     * themselves.
     */
    private Cursor queryCursor(String keyword, int searchType, String where, int limit, int mode, boolean exactMatch, boolean groupByUid) {
        String sql = buildSearchSql(false, keyword, searchType, where, orderBy(keyword), limit, mode, true, 0L, exactMatch, groupByUid);
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Appends an enabled-product select filtered by category, one ? per uid with each uid added to
     * args in the same order so the bound values line up with the marks.
     */
    private void appendCategoryFilter(StringBuffer buffer, List<String> args, List<Long> categoryUids) {
        appendBaseSelect(buffer, args);
        buffer.append(" and p.categoryUid in (");
        int size = categoryUids.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append("?");
            args.add(categoryUids.get(i).toString());
        }
        buffer.append(")");
    }

    /**
     * Renders ids as a quoted comma list for an IN clause, e.g. [3, 15] becomes '3','15'. The
     * trailing comma is dropped only when something was written, so an empty list gives an empty
     * string and IN (), which SQLite accepts and which matches no row; a null element throws on
     * unboxing.
     */
    private StringBuilder joinQuotedIds(List<Long> ids) {
        StringBuilder builder = new StringBuilder(64);
        for (Long id : ids) {
            long value = id;
            builder.append("'");
            builder.append(value);
            builder.append("',");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder;
    }

    /**
     * Common start of each listPaged branch; it binds nothing, so args is left untouched.
     */
    private void appendBaseSelect(StringBuffer buffer, List<String> args) {
        buffer.append("select p.* from product p where p.enable=1 ");
    }

    /**
     * Same as appendCategoryFilter but on product uid; placeholders and args entries are added in
     * lockstep.
     */
    private void appendUidFilter(StringBuffer buffer, List<String> args, List<Long> productUids) {
        appendBaseSelect(buffer, args);
        buffer.append(" and p.uid in (");
        int size = productUids.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append("?");
            args.add(productUids.get(i).toString());
        }
        buffer.append(")");
    }

    /**
     * Builds the main product search statement. Every search joins category, productoption,
     * passProductPromotion, categoryOption and productcommonattribute as ca, with optional joins
     * for weighing, tags, extra barcodes, brands and restaurant tables. Mode-driven filters come
     * next, then the caller's where (which must end in "AND "), the keyword condition, grouping,
     * order and limit. A limit of 0 or a null order omits that clause.
     */
    private String buildSearchSql(boolean weighingOnly, String keyword, int searchType, String where, String orderByStr, int limit,
            int mode, boolean allowGroup, long tableUid, boolean exactMatch, boolean groupByUid) {
        String escaped = DatabaseHelper.escape(keyword);
        String likeParam = "'%" + escaped + "%'";
        String extBarcodeQuery;
        // When grouping by uid, the extra-barcode subquery becomes a LIKE match in any mode,
        // provided the grouped fuzzy switch is on, fuzzy extra barcodes are not disabled, the
        // search is not exact and the keyword is non-empty; otherwise extBarcodeSubquery decides.
        if (groupByUid && FeatureSwitch.isGroupedFuzzyExtBarcode() && !AppConfig.disableFuzzyExtBarcode && !exactMatch && !TextUtils.isEmpty(escaped)) {
            extBarcodeQuery = "(select productUid from productextbarcodes where LOWER(productextbarcodes.extBarcode) LIKE " + likeParam + ")";
        } else {
            extBarcodeQuery = extBarcodeSubquery(escaped, mode, likeParam, exactMatch);
        }
        String displayNameCondition;
        if (FeatureSwitch.isRShopDisplayNameSearch()) {
            displayNameCondition = " OR LOWER(ca.rShopDisplayName) LIKE " + likeParam;
        } else {
            displayNameCondition = "";
        }
        // Keyword filter by searchType. lp is the lower-cased pinyin alias from the column list,
        // usable here because SQLite resolves result aliases in WHERE. An empty keyword makes the
        // pattern '%%', which matches any non-null text, so types 0 and 1 then keep every row
        // whose barcode is non-null.
        String keywordCondition;
        // Type 0 looks for the keyword inside barcode, name and pinyin and among extra barcodes,
        // plus attribute4 when either attribute4 search setting is on and the display name when
        // that switch is on.
        if (searchType == 0) {
            if (!AppConfig.searchAttribute4 && !FeatureSwitch.isAttribute4Search()) {
                keywordCondition = "(LOWER(product.barcode) LIKE " + likeParam + " OR LOWER(product.name) LIKE " + likeParam + " OR lp LIKE " + likeParam
                        + " OR product.uid in " + extBarcodeQuery + displayNameCondition + ")";
            } else {
                keywordCondition = "(LOWER(product.barcode) LIKE " + likeParam + " OR LOWER(product.name) LIKE " + likeParam + " OR lp LIKE " + likeParam
                        + " OR LOWER(product.attribute4) LIKE " + likeParam + " OR product.uid in " + extBarcodeQuery + displayNameCondition + ")";
            }
        } else if (searchType == 1) {
            if (!AppConfig.searchAttribute4 && !FeatureSwitch.isAttribute4Search()) {
                keywordCondition = "(LOWER(product.barcode) LIKE " + likeParam + " OR product.uid in " + extBarcodeQuery + ")";
            } else {
                keywordCondition = "(LOWER(product.barcode) LIKE " + likeParam + " OR LOWER(product.attribute4) LIKE " + likeParam
                        + " OR product.uid in " + extBarcodeQuery + ")";
            }
        } else if (searchType == 2) {
            keywordCondition = "LOWER(product.name) LIKE " + likeParam;
        } else if (searchType == 4) {
            // Type 4 always accepts an exact barcode; exactMatch limits it to barcode or extra
            // barcode, otherwise name and pinyin may also contain the keyword.
            if (exactMatch) {
                keywordCondition = "(LOWER(product.barcode)='" + escaped + "' OR product.uid in " + extBarcodeQuery + ")";
            } else {
                keywordCondition = "(LOWER(product.barcode) ='" + escaped + "' OR LOWER(product.name) LIKE " + likeParam + " OR lp LIKE " + likeParam
                        + " OR product.uid in " + extBarcodeQuery + ")";
            }
        } else if (searchType == 14) {
            // Type 14 is an exact barcode or extra-barcode match whatever exactMatch says.
            keywordCondition = "(LOWER(product.barcode)='" + escaped + "' OR product.uid in " + extBarcodeQuery + ")";
        } else if (searchType == 5) {
            // Type 5 needs attribute5 or attribute4 to equal the keyword exactly.
            keywordCondition = "(LOWER(product.attribute5) = '" + escaped + "' OR LOWER(product.attribute4) = '" + escaped + "')";
        } else if (searchType == 6) {
            // Type 6 needs an exact attribute5 and attribute8 equal to 1.
            keywordCondition = "LOWER(product.attribute5) = '" + escaped + "' AND product.attribute8=1";
        } else if (searchType == 7) {
            // Type 7 reads productextbarcodes and productBrand columns directly, so it relies on
            // the extra-barcode and brand joins, which the uid-grouped and multi-spec branches
            // below keep for it.
            keywordCondition = "(LOWER(product.name) LIKE " + likeParam + " OR lp LIKE " + likeParam + " OR LOWER(product.attribute4) LIKE " + likeParam
                    + " OR LOWER(productextbarcodes.extBarcode) LIKE " + likeParam + " OR productBrand.name LIKE " + likeParam + ")";
        } else if (searchType == 8) {
            // Types 8 (exact) and 11 (contained) also read the joined productextbarcodes table;
            // the branches below keep that join for them.
            keywordCondition = "LOWER(productextbarcodes.extBarcode) ='" + escaped + "'";
        } else if (searchType == 11) {
            keywordCondition = "LOWER(productextbarcodes.extBarcode) LIKE " + likeParam;
        } else if (searchType == 9) {
            // Type 9 compares uid with the keyword text as given, so the keyword is expected to be
            // a number.
            keywordCondition = "product.uid = " + escaped;
        } else if (searchType == 10) {
            // Type 10 needs an exact match on barcode, name or pinyin; cursorSearch and
            // cursorSearchInCategory use it for their hidden-product pass.
            keywordCondition = "(LOWER(product.barcode)='" + escaped + "' OR LOWER(product.name)='" + escaped + "' OR LOWER(pinyin)='" + escaped
                    + "')";
        } else if (searchType == 12) {
            // Type 12 needs attribute5 to contain the keyword and attribute8 equal to 1.
            keywordCondition = "LOWER(product.attribute5) LIKE " + likeParam + " AND product.attribute8=1";
        } else {
            // Any other type adds no keyword condition.
            keywordCondition = "";
        }
        // With clientMode 4, products hidden from self service are left out.
        String selfServiceCondition = AppConfig.clientMode == 4
                ? " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null) " : "";
        // The extra-barcode join can yield one row per extra barcode of a product, so below it is
        // kept only where the query groups rows; the brand join is kept only for type 7.
        String brandJoin = "LEFT JOIN productBrand ON productBrand.uid=(select productcommonattribute.brandUid FROM productcommonattribute WHERE product.uid=productcommonattribute.productUid) ";
        String extBarcodeJoin = "LEFT JOIN productextbarcodes ON product.uid=productextbarcodes.productUid ";
        String groupBy;
        // Grouping by uid keeps the extra-barcode join only for types 7, 8 and 11. The flat branch
        // is taken when grouping is not allowed, or when multi-spec grouping is off, the type is
        // not 8, 11 or 12, and either attribute4 search is off or the mode is neither 9 nor 4
        // while SellingManager is not grouping multi-specs (&& binds before ||); it drops both
        // joins. Otherwise rows are grouped by the multi-spec expression.
        if (groupByUid) {
            if (searchType != 8 && searchType != 11 && searchType != 7) {
                extBarcodeJoin = "";
            }
            groupBy = " GROUP BY product.uid";
            if (searchType != 7) {
                brandJoin = "";
            }
        } else if (!allowGroup || !AppConfig.groupMultiSpec && searchType != 8 && searchType != 11 && searchType != 12
                && (!AppConfig.searchAttribute4 || mode != 9 && mode != 4 && !SellingManager.isMultiSpecGrouping())) {
            brandJoin = "";
            extBarcodeJoin = "";
            groupBy = "";
        } else {
            // 多规格商品按款号或条码前缀分组
            groupBy = AppConfig.searchAttribute4 && mode == 9
                    ? " GROUP BY CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 ELSE _id END"
                    : " GROUP BY CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(barcode, 1, prebarcode) ELSE _id END";
            // Grouping example with prebarcode enabled: barcodes ABC-01 and ABC-02 with empty
            // attribute5 both give INSTR 4, so SUBSTR yields ABC- and they collapse into one row,
            // while a barcode without a dash has prebarcode 0 and groups alone by _id. Only type 7
            // reads the brand table, so other grouped searches drop that join.
            if (searchType != 7) {
                brandJoin = "";
            }
        }
        String tableCondition;
        String tableJoin;
        // A non-zero tableUid keeps products with no restaurant-table row plus those assigned to
        // that table.
        if (tableUid != 0L) {
            tableCondition = " AND (rt.tableUid IS NULL OR rt.tableUid=" + tableUid + ") ";
            tableJoin = " LEFT JOIN productRestaurantTable rt ON rt.productUid=product.uid ";
        } else {
            tableCondition = "";
            tableJoin = "";
        }
        // When SellingManager.isSaleMode accepts the mode, products with hideFromEShop set are
        // left out; when isSupportedSaleType accepts it, case products are left out.
        boolean modeAllowed = SellingManager.isSaleMode(mode);
        boolean hideCaseProduct = SellingManager.isSupportedSaleType(mode);
        Integer limitProductAuth;
        if (AppState.cashierData.getLoginCashier() != null) {
            limitProductAuth = AppState.cashierData.getLoginCashier().getLimitProductAuth();
        } else {
            limitProductAuth = null;
        }
        // Category restriction for the logged-in cashier: applied only in modes 9, 4, 12 and 16
        // when that cashier's limitProductAuth is 1, limiting results to categories listed for the
        // cashier in cashierproductauth. The ternary binds last, so any other mode, no cashier or
        // a flag other than 1 gives an empty string.
        String authCondition = mode != 9 && mode != 4 && mode != 12 && mode != 16 || limitProductAuth == null
                || limitProductAuth.intValue() != 1 ? ""
                : " AND category.uid IN (select categoryUid from cashierproductauth where cashierUid ="
                + AppState.cashierData.getLoginCashier().getUid() + ") ";
        // Modes 14, 9, 3 and 7 keep only products whose attribute9 is 4, 5, 0, empty or null.
        boolean materialFilter = isMaterialFilterType(mode);
        // baseColumns carries MIN/MAX/COUNT aggregates for grouped rows; it is chosen when not
        // grouping by uid and either multi-spec grouping is configured or SellingManager groups
        // multi-specs on a type 0 search. ca.isNewly is always appended.
        String selectColumns = (!groupByUid && (AppConfig.groupMultiSpec || SellingManager.isMultiSpecGrouping() && searchType == 0) ? baseColumns() : columns()) + ",ca.isNewly";
        String traceCondition;
        // Mode 15 keeps only products with enableTraceabilityCode set.
        if (mode == 15) {
            traceCondition = "AND (ca.enableTraceabilityCode=1)";
        } else {
            traceCondition = "";
        }
        // weighingOnly inner-joins cate so only products flagged isWeighing remain.
        String weighingJoin = weighingOnly ? "INNER JOIN cate ct ON (product.uid = ct.productUid AND (ct.isWeighing = 1)) " : "";
        String tagJoin;
        // Tag join: with tag categories, tag sorting and a sale mode all on, products must map to
        // a tag of the tag group named in the subquery; in mode 1 with categoryDisplayType 2 they
        // must map to a tag whose uid is the parent uid of one of the loaded category options.
        // Being an INNER JOIN, it drops untagged products.
        if (ProductTagSource.INSTANCE.isEnabled() && AppConfig.useTagCategories && SellingManager.isSaleMode(mode) && FeatureSwitch.isTagSortEnabled()) {
            tagJoin = buildTagJoin("SELECT pt.uid FROM producttag pt LEFT JOIN producttaggroup ptg ON pt.groupUid=ptg.uid WHERE ptg.name='收银标签'");
        } else if (mode == 1) {
            Integer categoryDisplayType = AppConfig.categoryDisplayType;
            if (categoryDisplayType != null && categoryDisplayType.intValue() == 2) {
                StringBuilder builder = new StringBuilder(64);
                for (SdkCategoryOption option : AppState.categoryOptions) {
                    builder.append("'");
                    builder.append(option.getSdkCategory().getParentUid());
                    builder.append("',");
                }
                // With no category options there is no tag list, and the join is left out instead
                // of joining on an empty IN list.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                    tagJoin = buildTagJoin(builder.toString());
                } else {
                    tagJoin = "";
                }
            } else {
                tagJoin = "";
            }
        } else {
            tagJoin = "";
        }
        SyncUser user = AppState.syncUser;
        Integer isReturnOut;
        if (user != null) {
            isReturnOut = user.getIsReturnOut();
        } else {
            isReturnOut = null;
        }
        // In sale mode 4, a user whose isReturnOut is 1 sees only products allowed for
        // stock-flow-out returns, a null flag counting as allowed.
        String returnCondition = AppState.sellingManager.saleMode == 4 && isReturnOut != null && isReturnOut.intValue() == 1
                ? " AND (ca.allowStockFlowOutReturn IS NULL OR ca.allowStockFlowOutReturn=1) " : "";
        String newlyFilter = newlyCondition(mode, "ca");
        // productTagOrder is selected only with a tag join, and under GROUP BY its MIN is taken so
        // each group has one value. The caller's where sits after the fixed filters and right
        // before the keyword condition, so it must end in "AND ".
        return "select " + selectColumns + ",passProductPromotion.passProductUid "
                + (tagJoin.isEmpty() ? ""
                : groupBy.isEmpty() ? ",tagProductMapping.productTagOrder AS productTagOrder "
                : ",MIN(tagProductMapping.productTagOrder) AS productTagOrder ")
                + "from product LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN passProductPromotion ON product.uid=passProductPromotion.productUid LEFT JOIN categoryOption ON category.uid=categoryOption.sdkCategoryUid LEFT JOIN "
                + "productcommonattribute" + " ca ON ca.productUid=product.uid " + weighingJoin + tagJoin
                + extBarcodeJoin + brandJoin + tableJoin + "WHERE product.enable=1 "
                + (modeAllowed ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : "")
                + (hideCaseProduct ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") + authCondition
                + (materialFilter
                ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') "
                : "") + selfServiceCondition + traceCondition + tableCondition + returnCondition + newlyFilter + "AND " + where + keywordCondition
                + groupBy + (orderByStr == null ? "" : " ORDER BY " + orderByStr) + (limit == 0 ? "" : " LIMIT " + limit);
    }

    /**
     * Info line for a product write; a null product logs nothing.
     */
    private void logProductAction(SdkProduct product, String action, int searchType) {
        if (product == null) {
            return;
        }
        AppLogger.getInstance().info("TableProduct：action=", action,
                ", searchType=", searchType,
                ", name=", product.getName(),
                ", barcode=", product.getBarcode(),
                ", uid=", product.getUid(),
                ", stock=", product.getStock(),
                ", updatedDatetime=", product.getUpdatedDatetime()
        );
    }

    /**
     * Called before a write: compares the stock of the stored row, found the same way the write
     * will find it, with the incoming stock. When they differ both are logged at debug level with
     * a caller trace; otherwise, including when no row is found, the plain action line is logged.
     */
    private void logStockAction(SdkProduct product, String action, int searchType) {
        SdkProduct oldProduct = findExisting(product, searchType);
        if (oldProduct != null && stockChanged(oldProduct.getStock(), product.getStock())) {
            logStockDiff(oldProduct, product, action, searchType);
            return;
        }
        logProductAction(product, action, searchType);
    }

    /**
     * Called before a direct stock write. Skips uid 0 and uids with no stored row, and logs only
     * when the new value differs from the stored stock by value; null against a number counts as a
     * change.
     */
    private void logStockUpdate(long productUid, BigDecimal newStock, String action) {
        if (productUid == 0L) {
            return;
        }
        SdkProduct oldProduct = findById(productUid);
        if (oldProduct == null || !stockChanged(oldProduct.getStock(), newStock)) {
            return;
        }
        AppLogger.getInstance().info("商品库存写库变化：action=", action,
                ", name=", oldProduct.getName(),
                ", barcode=", oldProduct.getBarcode(),
                ", uid=", productUid,
                ", oldStock=", oldProduct.getStock(),
                ", newStock=", newStock,
                ", oldUpdatedDatetime=", oldProduct.getUpdatedDatetime(),
                ", caller=", callerTrace());
    }

    /**
     * Debug line with old and new stock and update times plus the caller trace.
     */
    private void logStockDiff(SdkProduct oldProduct, SdkProduct newProduct, String action, int searchType) {
        AppLogger.getInstance().debug("商品库存写库变化：action=", action, ", searchType=", searchType,
                ", name=", newProduct.getName(),
                ", barcode=", newProduct.getBarcode(),
                ", uid=", newProduct.getUid(),
                ", oldStock=", oldProduct.getStock(),
                ", newStock=", newProduct.getStock(),
                ", oldUpdatedDatetime=", oldProduct.getUpdatedDatetime(),
                ", newUpdatedDatetime=", newProduct.getUpdatedDatetime(),
                ", caller=", callerTrace());
    }

    // 拼接额外的查询条件
    public String buildWhere(boolean suiteHidden, boolean enableHiddenWithoutStock) {
        // Same shape as enableCondition with the enable filter on. The second flag, when true,
        // keeps categories hidden from the client in sale mode; the first flag, or the selling
        // manager's setting, hides noStock products. Example outside sale mode with both flags
        // false and no-stock hiding off: "product.enable=1 AND ".
        String where = "product.enable=1 ";
        if (SellingManager.isCurrentSaleMode()) {
            where += " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
            if (!enableHiddenWithoutStock) {
                where += "  AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0) ";
            }
        }
        where += "AND ";

        if (suiteHidden || AppState.sellingManager.hideNoStockProducts()) {
            where += "(product.noStock=0 OR product.noStock is null) AND ";
        }
        return where;
    }

    // 查询多个商品的信息集合
    public List<SdkProduct> listByUids(int searchType, List<Long> productUidList) {
        // searchType is passed to SellingManager.isSaleMode here as the mode. Outside sale modes
        // productcommonattribute is joined so timed products (isTiming set) can be left out; in
        // sale modes neither the join nor the timing filter is added. Rows come back in the
        // orderBy(null) order with the cursor closed.
        StringBuilder productUids = joinQuotedIds(productUidList);
        boolean isModeAllowed = SellingManager.isSaleMode(searchType);
        String timingCondition = " AND (isTiming IS NULL OR isTiming=0) ";
        String commonJoin = " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ";
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (isModeAllowed ? "" : commonJoin);
        String where = "product.uid IN (" + productUids + ")";
        // 自助机需过滤自助机隐藏的商品
        if (AppConfig.clientMode == 4) {
            where += " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)";
        }
        where += isModeAllowed ? "" : timingCondition;
        Cursor cursor = database.query(key, new String[]{columns()}, where, new String[0], null, null, orderBy(null));
        return readList(cursor, true);
    }

    /**
     * Case-insensitive barcode match among enabled products; only the earliest created one is
     * returned, so the list holds at most one element. barcode must be non-null.
     */
    public List<SdkProduct> listBy(String barcode) {
        String key = "product LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid ";
        String selection = "product.enable=1 AND LOWER(product.barcode)=?";
        String[] selectionArgs = new String[]{barcode.toLowerCase()};
        Cursor cursor = database.query(key, null, selection, selectionArgs, null, null, createdColumn, "1");
        return readList(cursor, false);
    }

    /**
     * Grouped category-and-brand list: one row per multi-spec group via the CASE grouping, with
     * price range and itemCnt from baseColumns. brandUid is spliced in as text, so a null brand
     * becomes = null, which matches no row. Self service (clientMode 4) also hides self-service
     * products and sorts by defaultOrder instead of orderBy(null).
     */
    public Cursor cursorByCategoriesAndBrand(List<Long> categoryUids, Long brandUid, int limit) {
        StringBuilder quotedCategoryUids = joinQuotedIds(categoryUids);
        String orderByStr;
        String condition;
        if (AppConfig.clientMode != 4) {
            orderByStr = orderBy(null);
            condition = " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        } else {
            orderByStr = defaultOrder;
            condition = " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0))  AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)";
        }
        return database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN productcommonattribute ca ON ca.productUid=product.uid",
                new String[]{baseColumns() + ", ca.isNewly"},
                "product.categoryUid IN (" + quotedCategoryUids + ") AND product.enable=1 AND ca.brandUid = " + brandUid + " " + condition,
                new String[0],
                "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) ELSE _id END",
                null, orderByStr, "" + limit);
    }

    /**
     * 通过品牌集合查询属于品牌的所有商品的列表
     *
     * @param brandUids 品牌uid集合
     * @return 商品列表
     */
    public List<SdkProduct> listByBrands(List<Long> brandUids) {
        // Brand uids are quoted the same way as product uids; productcommonattribute.brandUid is
        // selected so readSdkProduct sets the brand on each product.
        StringBuilder productUids = joinQuotedIds(brandUids);
        String[] columns = new String[]{columns() + ", productcommonattribute.brandUid"};
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid";
        String selection = "productcommonattribute.brandUid IN (" + productUids + ") AND product.enable=1 ";
        String having = null;
        String[] selectionArgs = new String[]{};
        String groupby = null;
        String orderByStr = orderBy(null);
        Cursor cursor = database.query(key, columns, selection, selectionArgs, groupby, having, orderByStr);
        return readList(cursor, false);
    }

    /**
     * Enabled, e-shop-visible products mapped to one tag, grouped per multi-spec group and ordered
     * by the tag sort setting; orderColumn returns null for an unknown setting, and the query is
     * then unordered. includeSuite adds CategoryHelper's hidden filter.
     */
    public Cursor cursorByTag(long productTagUid, boolean includeSuite) {
        String orderByStr = orderColumn();
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN producttagmapping on product.uid=producttagmapping.productUid";
        String[] columns = new String[]{baseColumns()};
        String selection = "product.enable=1 AND producttagmapping.productTagUid = " + productTagUid + " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        selection += extraFilter(includeSuite);
        String groupBy = "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) ELSE _id END";
        String having = null;
        return database.query(key, columns, selection, null, groupBy, having, orderByStr);
    }

    // 根据追溯码查询商品
    public SdkProduct findByTraceCode(String code) {
        // Reads only the first matching row; a non-null cursor is always closed, and null comes
        // back when nothing matches.
        Cursor cursor = cursorByTraceCode(code);
        SdkProduct product = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                product = readDefault(cursor);
            }
            cursor.close();
        }
        return product;
    }

    /**
     * Null when the product is missing, disabled or has an empty customerPrice; the column is
     * TEXT, so the value is parsed from its string.
     */
    public BigDecimal getCustomerPrice(long productUid) {
        String[] columns = new String[]{"customerPrice"};
        String selection = "product.enable=1 AND product.uid=?";
        Cursor c = database.query("product", columns, selection, new String[]{"" + productUid}, null, null, createdColumn, "1");
        BigDecimal customerPrice = null;
        if (c != null) {
            if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                customerPrice = NumberUtil2.toBigDecimal(c.getString(0));
            }
            c.close();
        }
        return customerPrice;
    }

    /**
     * Column list for grouped queries: MIN and MAX of the active price column (sellPrice2 when
     * FeatureSwitch says so) give a group's price range, and COUNT(1) gives itemCnt, which
     * buildProduct turns into hasMore. prebarcode feeds the grouping expression, and productoption
     * must be joined for the po alias.
     */
    public String baseColumns() {
        return "product.*,product.uid AS _id," + prebarcodeColumn() + ",MIN(" + sellPriceColumn()
                + ") lowPrice, MAX(" + sellPriceColumn()
                + ") highPrice"
                + ", COUNT(1) itemCnt"
                + ",LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"
                ;
    }

    // 获取需要制作的商品游标
    public Cursor cursorNeedMake() {
        // Products with ifNeedMake set; in sale mode, e-shop-hidden and pass-promotion-hidden
        // products are also dropped.
        String where = "product.enable=1 AND ca.ifNeedMake=1";
        if (SellingManager.isCurrentSaleMode()) {
            where += " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        }
        return database.query("product LEFT JOIN productcommonattribute ca ON product.uid=ca.productUid LEFT JOIN productoption ON product.uid=productoption.productUid", new String[]{columns()}, where, new String[]{}, null, null, orderBy(null));
    }

    /**
     * Ungrouped counterpart of baseColumns: lowPrice and highPrice are both the row's own price
     * cast to text, followed by the same sort aliases lp, ps, pb, po and pa.
     */
    public String columns() {
        return "product.*,product.uid AS _id," + prebarcodeColumn() + "," + sellPriceText() + " lowPrice, " + sellPriceText() + " highPrice" + ",LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa";
    }

    // 盘点商品查询
    public Cursor cursorForCheck(Long planUid, Long participantUid, boolean withSummary, List<Long> categoryUids, boolean stockOnly) {
        // Product rows for stock checking in the given categories, joined with this plan's check
        // rows, optional summary rows, the enabled batch number, the base unit and stock-check
        // quantities from psc.
        StringBuilder quotedCategoryUids = joinQuotedIds(categoryUids);
        // A non-null, non-zero planUid joins check rows of that plan and participant; otherwise
        // only check rows with no plan and no participant join.
        String planCondition = planUid != null && planUid.longValue() != 0L ? "AND tpc.planUid=" + planUid + " AND participantUid=" + participantUid
                : "AND (tpc.planUid ISNULL OR tpc.planUid=0) AND (participantUid ISNULL OR participantUid=0)";
        String summaryJoin = withSummary ? "LEFT JOIN tempSummaryStockTaking ON (product.uid=tempSummaryStockTaking.productUid)" : "";
        String stockStr = stockCondition(withSummary, stockOnly);
        boolean hideCase = SellingManager.isSupportedSaleType(AppState.sellingManager.saleMode);
        // planUid -1 keeps case products even where the sale type would hide them.
        boolean hideCaseProduct = planUid != null && planUid.longValue() == -1L ? false : hideCase;
        boolean materialFilter = isMaterialFilterType(AppState.sellingManager.saleMode);
        // No-stock products are hidden unless summary checking is on with its switch enabled, or
        // AppConfig includes them in checks.
        boolean hideNoStock = !(FeatureSwitch.isStockCheckSummary() && AppState.sellingManager.summaryCheck || AppConfig.checkIncludeNoStock);
        return database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN product_check tpc ON (product.uid=tpc.uid "
                        + planCondition + ")" + summaryJoin + " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid" + batchJoin
                        + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable = 1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN productStocksCheck psc ON product.uid=psc.productUid",
                new String[]{columnsFor(withSummary, "psc")},
                "product.categoryUid IN (" + quotedCategoryUids + ") AND product.enable=1 "
                        + (hideNoStock ? " AND (product.noStock IS NULL OR product.noStock == 0) " : "")
                        + (hideCaseProduct ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "")
                        + (materialFilter
                        ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') "
                        : "") + stockStr + "  ", new String[0], null, null, orderBy(null));
    }

    /**
     * Enabled, e-shop-visible category products, ungrouped, in the configured order; the caller
     * closes the cursor.
     */
    public Cursor cursorByCategories(List<Long> categoryUids) {
        StringBuilder quotedCategoryUids = joinQuotedIds(categoryUids);
        String orderByStr = orderBy(null);
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid";
        String[] columns = new String[]{columns()};
        String selection = "product.categoryUid IN (" + quotedCategoryUids + ")" + " AND product.enable=1 " + " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        String[] selectionArgs = new String[]{};
        String groupBy = null;
        String having = null;
        Cursor cursor = database.query(key, columns, selection, selectionArgs, groupBy, having, orderByStr);
        return cursor;
    }

    /**
     * Products whose cate row has sellState 1; p.enable=1 in WHERE also drops cate rows with no
     * product behind them.
     */
    public List<SdkProduct> listSellableCate() {
        String sql = "SELECT p.* FROM cate ca LEFT JOIN product p ON ca.productUid = p.uid WHERE p.enable=1 AND ca.sellState=1";
        return readList(database.rawQuery(sql, null), false);
    }

    // 按款号属性查询商品
    public List<SdkProduct> listByNameAttr(String name, String attr, int mode) {
        // Active only when attribute4 search is off and attributeSearchMode is 2; other settings
        // give an empty list. Without attr it is a prefix search on attribute4: the name is
        // trimmed, lower-cased and its backslash, % and _ escaped for the ESCAPE clause. For
        // example " Ab_1 " becomes ab\_1%, matching ab_12 but not abx12, with at most 500 rows.
        // With attr both attribute4 and attribute5 must match exactly, without a cap.
        if (!AppConfig.searchAttribute4 && AppConfig.attributeSearchMode == 2) {
            String where = enableCondition(false, AppConfig.showHiddenProducts, true) + "product.attribute8=1 AND ";
            String[] arr;
            int limit;
            if (attr == null) {
                where += "LOWER(product.attribute4) LIKE ? ESCAPE '\\' AND ";
                arr = new String[]{name.trim().toLowerCase(Locale.ROOT).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"};
                limit = 500;
            } else {
                where += "product.attribute4=? AND product.attribute5=? AND ";
                arr = new String[]{name, attr};
                limit = 0;
            }
            // Passes an empty keyword with type 0, so the keyword part keeps every row with a
            // non-null barcode and the bound where does the filtering; rawQuery fills the ? marks
            // of where in order, and rows are grouped by uid.
            String sql = buildSearchSql(false, "", 0, where, orderBy(null), limit, mode, false, 0L, false, true);
            return readList(DatabaseHelper.getDatabase().rawQuery(sql, arr), true);
        }
        return new ArrayList<>();
    }

    // 无码商品的游标查询
    public Cursor cursorNoBarcode(boolean includeSuite) {
        // Products listed in noBarcodeProduct by barcode, grouped per multi-spec group and ordered
        // by that table's showOrder.
        String key = "product INNER JOIN noBarcodeProduct nbp ON product.barcode=nbp.barcode LEFT JOIN productoption ON product.uid=productoption.productUid";
        String[] columns = new String[]{baseColumns()};
        String selection = "product.enable=1 AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";

        String barcodeGroup = "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) ELSE _id END";
        String orderByStr = "nbp.showOrder ASC";
        String having = null;

        selection += extraFilter(includeSuite);
        return database.query(key, columns, selection, null, barcodeGroup, having, orderByStr);
    }

    /**
     * Raw sellPrice column of an enabled product; zero when it is missing or disabled, unlike
     * getCustomerPrice, which gives null.
     */
    public BigDecimal getSellPrice(long productUid) {
        String[] columns = new String[]{"sellPrice"};
        String selection = "product.enable=1 AND product.uid=?";
        Cursor c = database.query("product", columns, selection, new String[]{"" + productUid}, null, null, null, "1");
        BigDecimal sellPrice = BigDecimal.ZERO;
        if (c != null) {
            if (c.moveToFirst()) {
                sellPrice = NumberUtil2.toBigDecimal(c.getString(0));
            }
            c.close();
        }
        return sellPrice;
    }

    /**
     * Reads the current row and prices it with AppState.resolvePrice; the cursor must already
     * point at a row.
     */
    public Product readProduct(Cursor cursor) {
        SdkProduct sdkProduct = readSdkProduct(cursor, true);
        return buildProduct(cursor, sdkProduct, AppState.resolvePrice(sdkProduct));
    }

    /**
     * Same as cursorByCategoriesAndBrand without the brand condition, plus the optional hidden
     * filter; limit is passed as text.
     */
    public Cursor cursorByUidsSorted(List<Long> categoryUids, int limit, boolean includeSuite) {
        StringBuilder quotedCategoryUids = joinQuotedIds(categoryUids);
        String orderByStr;
        String condition;
        // 自助机需增加自助机隐藏商品的过滤
        if (AppConfig.clientMode != 4) {
            orderByStr = orderBy(null);
            condition = " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        } else {
            orderByStr = defaultOrder;
            condition = " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0))  AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)";
        }
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN productcommonattribute ca ON ca.productUid=product.uid";
        String[] columns = new String[]{baseColumns() + ", ca.isNewly"};
        String where = "product.categoryUid IN (" + quotedCategoryUids + ") AND product.enable=1 " + condition + extraFilter(includeSuite);
        String groupBy = "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) ELSE _id END";
        return database.query(key, columns, where, new String[]{}, groupBy, null, orderByStr, "" + limit);
    }

    // 查询可拆分商品
    public List<SdkProduct> listSeparable(String keyword) {
        // An empty keyword returns an empty list without querying. The three LIKE tests are joined
        // by plain OR, so a product matches on name, pinyin or barcode, and disabled products are
        // not excluded.
        ArrayList<SdkProduct> list = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return list;
        }
        String likeParam = "'%" + DatabaseHelper.escape(keyword) + "%'";
        String sql = "SELECT p.* FROM separableproduct sp LEFT JOIN product p ON sp.productUid = p.uid WHERE LOWER(p.name) LIKE "
                + likeParam + " OR LOWER(p.pinyin) LIKE " + likeParam + " OR LOWER(p.barcode) LIKE " + likeParam;
        return readList(database.rawQuery(sql, null), false);
    }

    /**
     * Same as readProduct(Cursor) but with a price the caller supplies.
     */
    public Product readProduct(Cursor cursor, BigDecimal sellPrice) {
        return buildProduct(cursor, readSdkProduct(cursor, true), sellPrice);
    }

    /**
     * Client pad list: products with no table row or assigned to one of tableUids. When
     * hideFromClientPad is true, products listed in clientpadorderuledetail with entityType 0 and
     * hideFromClientPad 1 are also dropped. Grouped per multi-spec group, at most 500 rows.
     */
    public Cursor cursorForClientPad(List<Long> categoryUids, List<Long> tableUids, boolean hideFromClientPad) {
        StringBuilder quotedCategoryUids = joinQuotedIds(categoryUids);
        String condition = hideFromClientPad
                ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) "
                + " AND product.uid NOT IN (SELECT cpord.entityKey FROM clientpadorderuledetail cpord WHERE cpord.entityType=0 AND cpord.hideFromClientPad=1) "
                : " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN productcommonattribute ca ON ca.productUid=product.uid LEFT JOIN productRestaurantTable rt ON rt.productUid=product.uid LEFT JOIN clientpadorderuledetail cpord ON cpord.entityKey=product.uid";
        String[] columns = new String[]{baseColumns() + ", ca.isNewly"};
        String selection = "product.categoryUid IN (" + quotedCategoryUids + ") AND product.enable=1 AND (rt.tableUid IS NULL OR rt.tableUid IN (" + DatabaseHelper.joinIds(tableUids) + ")) " + condition;
        String[] selectionArgs = null;
        String groupBy = "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) ELSE _id END";
        String having = null;
        String orderByStr = orderBy(null);
        String limit = "500";
        Cursor cursor = database.query(key, columns, selection, selectionArgs, groupBy, having, orderByStr, limit);
        return cursor;
    }

    /**
     * With brands given, enabled products of those brands, selecting brandUid so it is read back;
     * without, all enabled products. includeCaseProduct false removes case products in both paths.
     */
    public Cursor cursorForBrands(boolean includeCaseProduct, List<Long> brandUidList) {
        Cursor cursor;
        String selection = "";
        String[] columns;
        if (CollectionUtil.isNotEmpty(brandUidList)) {
            StringBuilder brandUids = joinQuotedIds(brandUidList);
            columns = new String[]{columns() + ", productcommonattribute.brandUid"};
            String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid";
            String having = null;
            selection = "productcommonattribute.brandUid IN (" + brandUids + ") AND product.enable=1 ";
            String groupby = null;
            if (!includeCaseProduct) {
                selection += " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) ";
            }
            cursor = database.query(key, columns, selection, new String[]{}, groupby, having, orderBy(null));
        } else {
            String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid";
            selection = "product.enable=1 ";
            columns = new String[]{columns()};
            if (!includeCaseProduct) {
                selection += " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) ";
            }
            cursor = database.query(key, columns, selection, new String[]{}, null, null, orderBy(null));
        }
        return cursor;
    }

    // 查询不需要制作的商品
    public Cursor cursorMakeable(List<Long> categoryUids) {
        // Grouped per multi-spec group with at most 500 rows; ifNeedMake may be null or 0, and
        // sale mode adds the usual e-shop and pass-promotion filters.
        StringBuilder quotedCategoryUids = joinQuotedIds(categoryUids);
        String[] columns = new String[]{baseColumns() + ", ca.isNewly"};
        String selection = "product.categoryUid IN (" + quotedCategoryUids + ") AND product.enable=1 AND (ca.ifNeedMake is null OR ca.ifNeedMake=0) ";
        if (SellingManager.isCurrentSaleMode()) {
            selection += " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        }

        String key = "product LEFT JOIN productcommonattribute ca ON product.uid=ca.productUid LEFT JOIN productoption ON product.uid=productoption.productUid";

        String[] selectionArgs = new String[]{};
        String groupby = "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) ELSE _id END";
        String having = null;

        String orderByStr = orderBy(null);
        String limit = "500";

        Cursor cursor = database.query(key, columns, selection, selectionArgs, groupby, having, orderByStr, limit);
        return cursor;
    }

    /**
     * Builds an SdkProduct from the current row by column position, so the query must start with
     * product.* in createTable's column order: 0 id, 1 userId and 28 productOrder are read but not
     * kept, 25 is uid and 26 categoryUid. Null maxStock and minStock stay null, a null description
     * becomes empty, and a supplier exists only for a non-zero supplierUid. The category object
     * stays null; only categoryUid is set.
     */
    public SdkProduct readSdkProduct(Cursor cursor, boolean showAllEnable) {
        long id = cursor.getLong(0);
        cursor.getLong(1);
        String name = cursor.getString(2);
        String barcode = cursor.getString(3);
        BigDecimal buyPrice = NumberUtil2.doubleToDecimal(cursor.getDouble(4));
        BigDecimal sellPrice = NumberUtil2.doubleToDecimal(cursor.getDouble(5));
        BigDecimal stock = NumberUtil2.toBigDecimal(cursor.getString(6));
        BigDecimal maxStock = cursor.isNull(7) ? null : NumberUtil2.toBigDecimal(cursor.getString(7));
        BigDecimal minStock = cursor.isNull(8) ? null : NumberUtil2.toBigDecimal(cursor.getString(8));
        String pinyin = cursor.getString(9);
        BigDecimal sellPrice2 = NumberUtil2.toBigDecimal(cursor.getString(10));
        BigDecimal customerPrice = NumberUtil2.toBigDecimal(cursor.getString(11));
        String productionDate = cursor.getString(12);
        int shelfLife = cursor.getInt(13);
        String attribute1 = cursor.getString(14);
        String attribute2 = cursor.getString(15);
        String attribute3 = cursor.getString(16);
        String attribute4 = cursor.getString(17);
        Integer isPoint = cursor.isNull(18) ? null : Integer.valueOf(cursor.getInt(18));
        int isCustomerDiscount = cursor.getInt(19);
        int enable = cursor.getInt(20);
        String description = cursor.getString(21) == null ? "" : cursor.getString(21);
        String createdDatetime = cursor.getString(22);
        String updatedDatetime = cursor.getString(23);
        int isGift = cursor.getInt(24);
        long uid = cursor.getLong(25);
        long categoryUid = cursor.getLong(26);
        long supplierUid = cursor.getLong(27);
        cursor.getInt(28);
        int isCaseProduct = cursor.getInt(29);
        int quickTick = cursor.getInt(30);
        int noStock = cursor.getInt(31);
        String attribute5 = cursor.getString(32);
        String attribute6 = cursor.getString(33);
        String attribute7 = cursor.getString(34);
        String attribute8 = cursor.getString(35);
        String attribute9 = cursor.getString(36);
        String attribute10 = cursor.getString(37);
        // 关联了品牌表时读取品牌uid
        Long brandUid = null;
        // brandUid is read only when the query selected it; index 0 is the id column, so only
        // positive indexes count.
        int brandUidIndex = cursor.getColumnIndex("brandUid");
        if (brandUidIndex > 0) {
            brandUid = cursor.getLong(cursor.getColumnIndex("brandUid"));
        }
        SdkSupplier supplier = null;
        if (supplierUid != 0) {
            supplier = new SdkSupplier(supplierUid);
        }

        SdkProduct product = new SdkProduct(uid, null, supplier, null, name, barcode, buyPrice, sellPrice, stock, maxStock, minStock, pinyin, sellPrice2, customerPrice, productionDate, shelfLife, attribute1, attribute2, attribute3, attribute4, isPoint, isCustomerDiscount, isGift, description, enable, createdDatetime, updatedDatetime);
        product.setId(id);
        product.setCategoryUid(categoryUid);
        product.setIsCaseProduct(isCaseProduct);
        product.setQuickTick(quickTick);
        product.setNoStock(noStock);
        product.setAttribute5(attribute5);
        product.setAttribute6(attribute6);
        product.setAttribute7(attribute7);
        product.setAttribute8(attribute8);
        product.setAttribute9(attribute9);
        product.setAttribute10(attribute10);
        product.setBrandUid(brandUid);
        return product;
    }

    /**
     * Enabled products in the categories, limited to the brands when any are given (then sorted by
     * creation time and carrying brandUid), otherwise in the configured order.
     */
    public Cursor cursorByCategoryBrand(List<Long> categoryUids, List<Long> brandUids) {
        Cursor cursor;
        StringBuilder quotedCategoryUids = joinQuotedIds(categoryUids);
        if (CollectionUtil.isNotEmpty(brandUids)) {
            StringBuilder quotedBrandUids = joinQuotedIds(brandUids);
            String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid";
            String[] columns = new String[]{columns() + ", productcommonattribute.brandUid"};
            String selection = "product.categoryUid IN (" + quotedCategoryUids + ") AND productcommonattribute.brandUid IN (" + quotedBrandUids + ") AND product.enable=1";
            String[] selectionArgs = new String[]{};
            String groupBy = null;
            String having = null;
            String orderBy = createdColumn;
            cursor = database.query(key, columns, selection, selectionArgs, groupBy, having, orderBy);
        } else {
            String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid";
            String[] columns = new String[]{columns()};
            String selection = "product.categoryUid IN (" + quotedCategoryUids + ") AND product.enable=1";
            String[] selectionArgs = new String[]{};
            String groupBy = null;
            String having = null;
            String orderByStr = orderBy(null);
            cursor = database.query(key, columns, selection, selectionArgs, groupBy, having, orderByStr);
        }
        return cursor;
    }

    /**
     * Reads the current row, then closes the cursor if it is still open; the caller positions the
     * cursor on a row beforehand.
     */
    public SdkProduct readSdkProductAndClose(Cursor cursor, boolean showAllEnable) {
        SdkProduct product = readSdkProduct(cursor, showAllEnable);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return product;
    }

    /**
     * Like cursorByTag, with the tag uid taken from the category option's parent uid and the order
     * from orderBy(null) instead of the tag sort.
     */
    public Cursor cursorByCategoryTag(SdkCategoryOption categoryOption, boolean includeSuite) {
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN producttagmapping on product.uid=producttagmapping.productUid";
        String[] columns = new String[]{baseColumns()};
        String selection = "product.enable=1 AND producttagmapping.productTagUid = " + categoryOption.getSdkCategory().getParentUid() + " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        selection += extraFilter(includeSuite);
        String[] selectionArgs = new String[]{};
        String groupBy = "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) ELSE _id END";
        String having = null;
        String orderByStr = orderBy(null);
        return database.query(key, columns, selection, selectionArgs, groupBy, having, orderByStr);
    }

    // 查询商品关联的次卡
    public List<PassProduct> listPassProducts(List<Long> promotionProductUidList) {
        // A null or empty list returns null, not an empty list. A product linked to several pass
        // products yields one entry per promotion row.
        if (promotionProductUidList == null || promotionProductUidList.size() == 0) {
            return null;
        }
        StringBuilder keys = new StringBuilder(64);
        if (promotionProductUidList.size() > 0) {
            for (Long productUid : promotionProductUidList) {
                long value = productUid;
                keys.append("'").append(value).append("',");
            }
            if (keys.length() > 0) {
                keys.deleteCharAt(keys.length() - 1);
            }
        }

        List<PassProduct> promotionProductList = new ArrayList<>();

        // Product uids are spliced in as quoted literals; the inner join keeps only pass products
        // linked through passProductPromotion.
        String sql = "select pp.uid, pp.productUid, pp.enable, pp.showInEshop, pp.showInRShop from passproduct pp INNER JOIN passProductPromotion ppp ON pp.uid = ppp.passProductUid WHERE ppp.productUid IN (" + keys + ")";

        Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    long uid = c.getLong(0);
                    long productUid = c.getLong(1);
                    int enable = c.getInt(2);
                    int showInEShop = c.getInt(3);
                    int showInRShop = c.getInt(4);
                    PassProduct promotionProduct = new PassProduct();
                    promotionProduct.setUid(uid);
                    promotionProduct.setProductUid(productUid);
                    promotionProduct.setEnable(enable);
                    promotionProduct.setShowInEshop(showInEShop);
                    promotionProduct.setShowInRshop(showInRShop);
                    promotionProductList.add(promotionProduct);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return promotionProductList;
    }

    /**
     * Enabled products of the given categories, read into a list; cursorForIds holds the filters.
     */
    public List<SdkProduct> listForIds(int mode, boolean noStockOnly, long... categoryUids) {
        return readList(cursorForIds(mode, noStockOnly, categoryUids, false), true);
    }

    /**
     * Category list for the current sale mode: enable true keeps only enabled products, false also
     * admits 0 or null but still not -1. Return-out users in sale mode 4 get
     * productcommonattribute joined for the return filter. Outside self service, case products and
     * materials are filtered by sale type; self service instead hides self-service products.
     */
    public Cursor cursorByCategoryIds(List<Long> uids, boolean enable, boolean includeSuite) {
        StringBuilder keys = joinQuotedIds(uids);
        String enableStr = enable ? "product.enable=1 " : " (product.enable=1 OR product.enable=0 OR product.enable is null) ";
        String newlyStr = newlyExclusion(AppState.sellingManager.saleMode);
        SyncUser user = AppState.syncUser;
        Integer isReturnOut;
        if (user != null) {
            isReturnOut = user.getIsReturnOut();
        } else {
            isReturnOut = null;
        }
        boolean returnOut = AppState.sellingManager.saleMode == 4 && isReturnOut != null && isReturnOut.intValue() == 1;
        String returnCondition = " AND (pca.allowStockFlowOutReturn IS NULL OR pca.allowStockFlowOutReturn=1) ";
        String commonJoin = " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid ";
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (returnOut ? commonJoin : "");
        Cursor cursor;
        if (AppConfig.clientMode != 4) {
            boolean filterCaseProduct = SellingManager.isSupportedSaleType(AppState.sellingManager.saleMode);
            boolean materialFilter = isMaterialFilterType(AppState.sellingManager.saleMode);
            String selection = "product.categoryUid IN (" + keys + ") AND " + enableStr
                    + (filterCaseProduct ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "")
                    + (materialFilter ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') " : "")
                    + (returnOut ? returnCondition : "") + extraFilter(includeSuite) + newlyStr;
            cursor = database.query(key, new String[]{columns()}, selection, new String[0], null, null, orderBy(null));
        } else {
            String selection = "product.categoryUid IN (" + keys + ") AND " + enableStr
                    + " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)"
                    + (returnOut ? returnCondition : "") + extraFilter(includeSuite) + newlyStr;
            cursor = database.query(key, new String[]{columns()}, selection, new String[0], null, null, orderBy(null));
        }
        return cursor;
    }

    /**
     * Promotion products: enabled promotions whose pass product has showInRshop null or 1 and has
     * not passed limitEndDateTime. That end time is compared as text with DateUtil's current
     * string, so both must share one sortable format. lowPrice and highPrice are the plain
     * sellPrice.
     */
    public Cursor cursorPromotions() {
        String sql = "select product.*, product.uid _id, product.sellPrice lowPrice, product.sellPrice highPrice, passProductPromotion.passProductUid from passProductPromotion INNER JOIN passproduct ON passProductPromotion.passProductUid=passproduct.uid INNER JOIN product ON product.uid=passProductPromotion.productUid where passProductPromotion.enable=1 AND (passproduct.showInRshop IS NULL OR passproduct.showInRshop=1) AND product.enable=1 AND (passproduct.limitEndDateTime IS NULL OR passproduct.limitEndDateTime>'" + DateUtil.getDateTimeStr() + "')";
        return DatabaseHelper.getDatabase().rawQuery(sql, null);
    }

    /**
     * Enabled products having a traceability code equal to code, ignoring case; code must be
     * non-null, and the caller owns the cursor.
     */
    public Cursor cursorByTraceCode(String code) {
        return database.query("product LEFT JOIN productTraceAbilityCode ptac ON product.uid=ptac.productUid LEFT JOIN productoption ON product.uid=productoption.productUid",
                new String[]{columns()}, "LOWER(ptac.code)=? AND product.enable=1", new String[]{code.toLowerCase()}, null, null,
                null);
    }

    // 获取新增商品的游标
    public Cursor cursorCreatedAfter(String newItemsCreatedDatetime, List<Long> brandUids) {
        // Enabled products created after the given time string (compared as text), newest first
        // with id breaking ties; with brands, also limited to them and carrying brandUid.
        Cursor cursor;
        String key;
        String[] columns;
        String selection;
        if (CollectionUtil.isNotEmpty(brandUids)) {
            StringBuilder quotedBrandUids = joinQuotedIds(brandUids);
            key = "product LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid LEFT JOIN productoption ON product.uid=productoption.productUid";
            columns = new String[]{columns() + ", productcommonattribute.brandUid"};
            selection = "product.enable=1 AND product.createdDatetime>? AND productcommonattribute.brandUid IN (" + quotedBrandUids + ")";
            String groupby = null;
            String having = null;
            String orderBy = "product.createdDatetime desc, product.id desc";
            String limit = null;
            cursor = database.query(key, columns, selection, new String[]{newItemsCreatedDatetime}, groupby, having, orderBy, limit);
        } else {
            key = "product LEFT JOIN productoption ON product.uid=productoption.productUid";
            columns = new String[]{columns()};
            selection = "product.enable=1 AND product.createdDatetime>?";
            cursor = database.query(key, columns, selection, new String[]{newItemsCreatedDatetime}, null, null, "createdDatetime desc, id desc", null);
        }
        return cursor;
    }

    public List<Product> listPromotionProducts() {
        // Builds display Products from cursorPromotions: the category is cleared, the min and max
        // shown price are both sellPrice, the raw barcode is shown, hasMore is false and the pass
        // product uid is attached. Each Product is created with BigDecimal.ONE as its price
        // argument.
        List<Product> list = new ArrayList<>();
        Cursor c = cursorPromotions();
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    SdkProduct product = getInstance().readSdkProduct(c, false);
                    long promotionPassProductUid = c.getLong(c.getColumnIndex("passProductUid"));
                    if (product != null) {
                        product.setSdkCategory(null);
                        Product newProduct = new Product(product, BigDecimal.ONE);
                        BigDecimal sellPrice = product.getSellPrice();

                        newProduct.setShowMinPrice(sellPrice);
                        newProduct.setShowMaxPrice(sellPrice);
                        newProduct.setShowBarcode(product.getBarcode());
                        newProduct.setHasMore(false);
                        newProduct.setPromotionPassProductUid(promotionPassProductUid);

                        list.add(newProduct);
                    }
                    c.moveToNext();
                }
            }
            c.close();
        }
        return list;
    }

    /**
     * Enabled products with any of the uids, oldest created first; an empty list gives IN () and
     * no rows.
     */
    public List<SdkProduct> listByUidList(List<Long> productLongList) {
        StringBuilder prductUids = new StringBuilder();
        for (Long productUid : productLongList) {
            long value = productUid;
            prductUids.append("'").append(value).append("',");
        }
        if (prductUids.length() > 0) {
            prductUids.deleteCharAt(prductUids.length() - 1);
        }
        return readList(database.query("product LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid ", null, "product.enable=1 AND product.uid IN (" + prductUids + ")", null, null, null, createdColumn), false);
    }

    // 获取秤上带PLU码的商品
    public List<Product> listPluProducts(List<SdkCategoryOption> categoryOptionList, long scaleUid) {
        // PLU list for one scale: enabled products in the categories whose barcode has 5 or 7
        // characters (per AppConfig.isFiveDigitPlu) and that have a pluCode. The hot-key join is
        // limited to this scale inside ON, so products without a key there still appear with a
        // null key. An empty option list returns early, before deleteCharAt would get index -1.
        List<Product> productList = new ArrayList<>();
        if (CollectionUtil.isEmpty(categoryOptionList)) return productList;

        StringBuilder whereBuilder = new StringBuilder(256);

        for (SdkCategoryOption categoryOption : categoryOptionList) {
            whereBuilder.append("'").append(categoryOption.getSdkCategory().getUid()).append("',");
        }

        whereBuilder.deleteCharAt(whereBuilder.length() - 1); // 去除最后的逗号

        String where = AppConfig.isFiveDigitPlu() ? "length(p.barcode)=5 " : "length(p.barcode)=7 ";

        Cursor c = database.query("product p" +
                        " LEFT JOIN productcommonattribute pca ON p.uid=pca.productUid" +
                        " LEFT JOIN cate c ON p.uid=c.productUid" +
                        " LEFT JOIN scaleDeviceHotKey hk ON (p.uid=hk.productUid AND hk.deviceUid=" + scaleUid + ") ",
                new String[]{"p.*", "pca.pluCode", "c.isCounting", "hk.key", "hk.pluCode hkPluCode"},
                where + "AND pca.pluCode IS NOT NULL AND pca.pluCode != '' AND p.enable=1 AND p.categoryUid IN(" + whereBuilder.toString() + ")",
                null, null, null, "p.barcode");

        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Only products whose pluCode parses as a long are kept, e.g. 00123 is kept
                    // and 12A is skipped with its stack trace printed.
                    Product product = readProduct(c);

                    try {
                        Long.parseLong(product.getPluCode());
                        productList.add(product);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    c.moveToNext();
                }
            }
            c.close();
        }

        return productList;
    }

    // 获取有可售商品的分类uid
    public Set<Long> distinctCategoryUids() {
        // Applies the e-shop, pass-promotion, self-service and hidden filters; moveToNext from the
        // initial position visits every row.
        Set<Long> list = new HashSet<>();
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid";
        String[] columns = new String[]{"DISTINCT product.categoryUid"};
        String where = "product.enable=1 " + " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        // 自助机模式
        boolean isSelfService = AppConfig.clientMode == 4;
        if (isSelfService) {
            where += " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)";
        }
        boolean includeSuite = true;
        where += extraFilter(includeSuite);

        Cursor c = database.query(key, columns, where, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                long uid = c.getLong(0);
                list.add(uid);
            }
            c.close();
        }
        return list;
    }

    // 搜索不需要制作的商品
    public Cursor cursorSearchWithoutMake(String keyword, boolean hideNoStock, int searchType, int limit, int mode) {
        // Builds the same leading where as buildWhere plus the no-making condition on ca, which
        // buildSearchSql joins as productcommonattribute; hidden categories stay when
        // AppConfig.showHiddenProducts is on.
        String where = "product.enable=1  AND (ca.ifNeedMake is null OR ca.ifNeedMake=0) ";
        if (SellingManager.isCurrentSaleMode()) {
            where += " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
            if (!AppConfig.showHiddenProducts) {
                where += "  AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0) ";
            }
        }
        where += "AND ";
        if (hideNoStock || AppState.sellingManager.hideNoStockProducts()) {
            where += "(product.noStock=0 OR product.noStock is null) AND ";
        }
        return cursorSearchSimple(keyword, searchType, where, limit, mode);
    }

    // 获取秤热键商品
    public List<Product> listScaleProducts(long scaleUid) {
        // The device condition sits in WHERE, so only products with a hot key on this scale come
        // back, ordered by barcode; here pluCode comes from the hot-key row.
        List<Product> products = new ArrayList<>();

        String key = "product p" + " LEFT JOIN cate c ON p.uid=c.productUid" + " LEFT JOIN scaleDeviceHotKey hk ON p.uid=hk.productUid ";
        String[] columns = new String[]{"p.*", "hk.pluCode", "c.isCounting", "hk.key"};
        String selection = "p.enable=1 AND hk.deviceUid=" + scaleUid;
        String orderBy = "p.barcode";

        Cursor cursor = database.query(key, columns, selection, null, null, null, orderBy);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    products.add(readProduct(cursor));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return products;
    }

    /**
     * Raw product rows matching where, oldest first, with no enable filter of its own.
     */
    public List<SdkProduct> listWhere(String where, String[] selectionArgs) {
        return readList(database.query("product", null, where, selectionArgs, null, null, createdColumn), false);
    }

    // 查询称重或计数商品
    public List<SdkProduct> listWeighing(String where, String[] selectionArgs, String orderByStr, String limit) {
        // Products marked as weighing or counting in cate; the inner join drops all others.
        String key = "product INNER JOIN cate ct ON (product.uid = ct.productUid AND (ct.isWeighing = 1 OR ct.isCounting = 1))";
        return readList(database.query(key, null, where, selectionArgs, null, null, orderByStr, limit), false);
    }

    /** Whether some enabled product has no tag (the "no tag" entry of the tag categories). */
    public boolean hasNoneTagProducts() {
        // extraFilter(true) applies CategoryHelper's hidden filter, so products it excludes do not
        // count.
        String where = "product.enable=1 AND product.uid NOT IN (SELECT productUid FROM producttagmapping)" + extraFilter(true);
        return exists(where, null);
    }

    /**
     * Distinct tag uids used by enabled, e-shop-visible products that pass the pass-promotion and
     * hidden filters; the inner join skips untagged products.
     */
    public Set<Long> tagIds() {
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid INNER JOIN " +
                "producttagmapping ON product.uid=producttagmapping.productUid";
        String[] columns = new String[]{"DISTINCT producttagmapping.productTagUid"};
        String where = "product.enable=1 " + " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        boolean includeSuite = true;
        where += extraFilter(includeSuite);

        Set<Long> ids = new HashSet<>();
        Cursor cursor = database.query(key, columns, where, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * Like listWhere with a caller-chosen order.
     */
    public List<SdkProduct> listWhereOrdered(String where, String[] selectionArgs, String orderBy) {
        return readList(database.query("product", null, where, selectionArgs, null, null, orderBy), false);
    }

    /**
     * Weighing products (cate.isWeighing) or barcode-scale products in the categories, grouped per
     * multi-spec group; cate is inner-joined, so even a barcode-scale product needs a cate row.
     */
    public Cursor cursorWeighing(List<Long> categoryUids) {
        StringBuilder quotedCategoryUids = joinQuotedIds(categoryUids);
        String group = "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) ELSE _id END";
        String key = "product INNER JOIN cate cate " + " ON cate.productUid=product.uid LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN productcommonattribute pcb ON product.uid=pcb.productUid";
        String[] columns = new String[]{baseColumns()};
        String selection = "product.categoryUid IN (" + quotedCategoryUids + ") AND product.enable=1 AND (cate.isWeighing=1 OR pcb.isBarcodeScale=1)";
        if (SellingManager.isCurrentSaleMode()) {
            selection += " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        }
        String[] selectionArgs = new String[]{};
        return database.query(key, columns, selection, selectionArgs, group, null, orderBy(null));
    }

    /** Page pageIndex (from 0) of the enabled products listed by uid or in the listed categories; all of them when both lists are empty. */
    public List<SdkProduct> queryProducts(int pageIndex, int pageSize, List<Long> productUids, List<Long> categoryUids) {
        // Placeholders are built left to right, product uids first, so args holds values in the
        // order the ? marks appear. When only one list is empty its IN () matches nothing and the
        // other list still filters. The limit text is offset,count: pageIndex 2 with size 20 gives
        // 40,20, skipping 40 rows.
        List<String> args = new ArrayList<>();
        String where = "enable=1";
        if (!productUids.isEmpty() || !categoryUids.isEmpty()) {
            where += " AND (uid IN (" + placeholders(productUids, args) + ") OR categoryUid IN (" + placeholders(categoryUids, args) + "))";
        }
        return readList(database.query("product", null, where, args.toArray(new String[0]), null, null, createdColumn,
                pageIndex * pageSize + "," + pageSize), false);
    }

    /**
     * Returns one ? per id joined by commas, e.g. ?,?,? for three ids, adding each id's text to
     * args; an empty list gives an empty string.
     */
    private static String placeholders(List<Long> ids, List<String> args) {
        StringBuilder marks = new StringBuilder();
        for (Long id : ids) {
            marks.append(marks.length() == 0 ? "?" : ",?");
            args.add(String.valueOf(id));
        }
        return marks.toString();
    }

    /**
     * Like listWhereOrdered with a limit string; a null limit means no limit.
     */
    public List<SdkProduct> listWhereLimited(String where, String[] selectionArgs, String orderBy, String limit) {
        return readList(database.query("product", null, where, selectionArgs, null, null, orderBy, limit), false);
    }

    // 查询可预约的商品
    public List<SdkProduct> listAppointable(String query, boolean ignoreKeyword) {
        // Enabled products with canAppointed 1. With a non-empty query and ignoreKeyword false,
        // the query must occur in barcode, name, pinyin and, when attribute4 search is on,
        // attribute4, or equal an extra barcode; bound values follow the ? order. Otherwise no
        // keyword filter is added and nothing is bound. The plain JOIN on productcommonattribute
        // drops products without that row.
        String extBarcodeUidQuery = "(select productUid from productextbarcodes where LOWER(extBarcode)=?)";
        String likeSql = "product.enable=1 AND ";
        String[] arr;
        if (StringUtil.hasText(query)) {
            String likePattern = "%" + DatabaseHelper.escape(query) + "%";
            if (!ignoreKeyword) {
                if (!AppConfig.searchAttribute4 && !FeatureSwitch.isAttribute4Search()) {
                    likeSql = "product.enable=1 AND (LOWER(product.barcode) LIKE ? OR LOWER(product.name) LIKE ? OR LOWER(product.pinyin) LIKE ? OR product.uid in " + extBarcodeUidQuery + ") AND ";
                    arr = new String[]{likePattern, likePattern, likePattern, query};
                } else {
                    likeSql = "product.enable=1 AND (LOWER(product.barcode) LIKE ? OR LOWER(product.name) LIKE ? OR LOWER(product.pinyin) LIKE ? OR LOWER(product.attribute4) LIKE ? OR product.uid in " + extBarcodeUidQuery + ") AND ";
                    arr = new String[]{likePattern, likePattern, likePattern, likePattern, query};
                }
            } else {
                arr = null;
            }
        } else {
            arr = null;
        }
        String where = likeSql + "productcommonattribute.canAppointed=1";
        return readList(database.query("product LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid JOIN productcommonattribute ON product.uid=productcommonattribute.productUid", new String[]{"product.*,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"}, where, arr, null, null, createdColumn), false);
    }

    public int updateCaseStock(SdkCaseProductResponse sdkCaseProductResponse) {
        // Logs the stock change before writing, since the log reads the stored value. buyPrice is
        // written only when the response carries one; returns the number of rows updated, 0 for an
        // unknown uid.
        ContentValues values = new ContentValues();
        logStockUpdate(sdkCaseProductResponse.getProductUid(), sdkCaseProductResponse.getStock(), "updateCaseProductResponse");
        values.put("stock", NumberUtil2.toDbString(sdkCaseProductResponse.getStock()));

        if (sdkCaseProductResponse.getBuyPrice() != null) {
            values.put("buyPrice", NumberUtil2.toDbString(sdkCaseProductResponse.getBuyPrice()));
        }

        return database.update("product", values, "uid=?", new String[]{"" + sdkCaseProductResponse.getProductUid()});
    }

    // 按分类搜索商品，开启显示隐藏商品时合并搜索结果
    public Cursor cursorSearchInCategory(String keyword, int searchType, long categoryUid, boolean hideNoStock, int mode, boolean groupByUid) {
        // categoryUid -999 means no category restriction. With AppConfig.showHiddenProducts the
        // normal search is unioned with an exact type-10 search that keeps hidden categories, and
        // GROUP BY _id removes duplicates; the outer query has no ORDER BY.
        String categoryCondition = categoryUid != -999L ? "product.categoryUid=" + categoryUid + " AND " : "";
        String sql = buildSimpleSqlWithGroup(keyword, searchType, buildWhere(hideNoStock, AppConfig.showHiddenProducts) + categoryCondition, orderBy(keyword), 0, mode, groupByUid);
        if (AppConfig.showHiddenProducts) {
            sql = "SELECT * FROM (SELECT * FROM (" + buildSimpleSqlWithGroup(keyword, 10, buildWhere(hideNoStock, true) + categoryCondition, orderBy(keyword), 0, mode, groupByUid)
                    + ") UNION SELECT * FROM (" + sql + ")) GROUP BY _id";
        }
        AppLog.i("sql = " + sql);
        return DatabaseHelper.getDatabase().rawQuery(sql, null);
    }

    public void updateStock(SdkProduct product) {
        // Writes the stock for the product's uid, without the change log that updateStockValue
        // writes.
        ContentValues values = new ContentValues();
        values.put("stock", NumberUtil2.toDbString(product.getStock()));
        database.update("product", values, "uid=?", new String[]{"" + product.getUid()});
    }

    // 排序方式，有关键字时条码匹配的优先
    public String orderBy(@Nullable String query) {
        // productSortType picks the base order: 0 or an unknown value uses defaultOrder, 1 pa, 2
        // lower-cased pinyin, 3 sell price, 4 barcode. With type 2 and a query, pinyin equal to
        // the query ranks 0, starting with it 1, others 2, then by pinyin.
        String orderByStr = defaultOrder;
        switch (AppConfig.productSortType) {
            case 0:
                orderByStr = defaultOrder;
                break;
            case 1:
                orderByStr = "pa";
                break;
            case 2:
                if (query == null) {
                    orderByStr = "lp";
                } else {
                    // 优先显示以当前关键字开头的拼音
                    String lpQuery = DatabaseHelper.escape(query);
                    orderByStr = "(CASE WHEN lp='" + lpQuery + "' THEN 0 WHEN INSTR(lp,'" + lpQuery + "')=1 THEN 1 ELSE 2 END)" + ",pinyin";
                }
                break;
            case 3:
                orderByStr = "ps";
                break;
            case 4:
                orderByStr = "pb";
                break;
        }

        // An empty or null query returns the base order. Otherwise an exact barcode match ignoring
        // case ranks first, and with barcodeSuffixFirst barcodes ending in the query rank next.
        // Example: query 123, sort type 0, no suffix rule gives (CASE WHEN LOWER(barcode)='123'
        // THEN 0 ELSE 1 END), IFNULL(po,9999999), createdDatetime.
        if (TextUtils.isEmpty(query)) return orderByStr;

        String barcodeStr = DatabaseHelper.escape(query).toLowerCase();
        String where = "(CASE WHEN LOWER(barcode)='" + barcodeStr + "' THEN 0 ELSE 1 END)";

        if (AppConfig.barcodeSuffixFirst && !TextUtils.isEmpty(barcodeStr)) {
            where = "(CASE WHEN LOWER(barcode)='" + barcodeStr + "' THEN 0 WHEN LOWER(barcode) LIKE '%" + barcodeStr + "' THEN 1 ELSE 2 END)";
        }

        where += ", " + orderByStr;
        return where;
    }

    public void updateStocks(List<ProductStock> productStockList) {
        // All writes share one transaction; if an update throws, setTransactionSuccessful is
        // skipped and endTransaction in finally rolls the batch back. No change log is written
        // here.
        if (CollectionUtil.isNotEmpty(productStockList)) {
            try {
                database.beginTransaction();

                for (ProductStock productStock : productStockList) {
                    ContentValues values = new ContentValues();
                    values.put("stock", NumberUtil2.toDbString(productStock.getStock()));
                    database.update("product", values, "uid=?", new String[]{"" + productStock.getProductUid()});
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Stock by uid regardless of enable; zero when the uid is not stored.
     */
    public BigDecimal getStock(long productUid) {
        String[] columns = new String[]{"stock"};
        String selection = "uid=?";
        Cursor c = database.query("product", columns, selection, new String[]{"" + productUid}, null, null, null);
        BigDecimal stock = BigDecimal.ZERO;
        if (c != null) {
            if (c.moveToFirst()) {
                stock = NumberUtil2.toBigDecimal(c.getString(0));
            }
            c.close();
        }
        return stock;
    }

    /**
     * @param groupByUid 为true时按商品uid分组
     */
    public Cursor cursorSearch(String keyword, boolean hideNoStock, int searchType, int mode, long tableUid, boolean showHidden, boolean weighingOnly, int limit, boolean groupByUid) {
        // orderByStr is the tag sort when tag categories, tag sorting and a sale mode are all on,
        // else the keyword order. With showHiddenProducts the inner queries are built without
        // order or limit, and both are applied once to the combined result.
        String where = buildWhere(hideNoStock, showHidden);
        String keywordOrder = orderBy(keyword);
        String orderByStr = ProductTagSource.INSTANCE.isEnabled() && AppConfig.useTagCategories && SellingManager.isSaleMode(mode) && FeatureSwitch.isTagSortEnabled() ? orderColumn() : keywordOrder;
        boolean showHiddenProducts = AppConfig.showHiddenProducts;
        String innerOrder;
        if (!showHiddenProducts) {
            innerOrder = orderByStr;
        } else {
            innerOrder = null;
        }
        int innerLimit;
        if (showHiddenProducts) {
            innerLimit = 0;
        } else {
            innerLimit = limit;
        }
        String sql = buildSearchSql(weighingOnly, keyword, searchType, where, innerOrder, innerLimit, mode, true, tableUid, false, groupByUid);
        if (AppConfig.showHiddenProducts) {
            // Second pass with type 10 (exact barcode, name or pinyin) and hidden categories kept,
            // so an exactly named hidden product still appears.
            String sql2 = buildSearchSql(weighingOnly, keyword, 10, buildWhere(hideNoStock, true), innerOrder, innerLimit, mode, true, tableUid, false, groupByUid);
            String limitStr = limit != 0 ? " LIMIT " + limit : "";
            // Grouped by uid: union the two and collapse duplicates by _id. Otherwise each inner
            // GROUP BY is removed by text replacement and applied once to the union; this works
            // only while groupSql matches buildSearchSql's clause character for character, so both
            // strings must change together. Outside sale mode the union groups by _id, in sale
            // mode by the multi-spec expression.
            if (groupByUid) {
                sql = "SELECT * FROM (SELECT * FROM (" + sql2 + ") UNION SELECT * FROM (" + sql + ")) GROUP BY _id ORDER BY " + orderByStr + limitStr;
            } else {
                String groupSql;
                if (!SellingManager.isCurrentSaleMode()) {
                    groupSql = " GROUP BY _id";
                } else {
                    groupSql = " GROUP BY CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(barcode, 1, prebarcode) ELSE _id END";
                }
                String hiddenSql = sql2.replace(groupSql, "");
                String mainSql = sql.replace(groupSql, "");
                sql = "SELECT * FROM (" + hiddenSql + " UNION " + mainSql + ")" + groupSql + " ORDER BY " + orderByStr + limitStr;
            }
        }
        AppLog.i("searchDatasIncludeHiddenProduct sql = " + sql);
        return DatabaseHelper.getDatabase().rawQuery(sql, null);
    }

    /**
     * Reads every row from the first, whatever the cursor's current position, and always closes
     * the cursor; a null cursor gives an empty list.
     */
    public List<SdkProduct> readList(Cursor cursor, boolean showAllEnable) {
        List<SdkProduct> sdkProductList = new LinkedList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SdkProduct product = readSdkProduct(cursor, showAllEnable);
                    sdkProductList.add(product);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return sdkProductList;
    }

    /**
     * Sets the database handle the other methods query through. The column order here is what
     * readSdkProduct and findOne read by position, so adding or reordering columns shifts their
     * indexes. UNIQUE(uid) makes a second insert of the same uid fail, and saveProduct and
     * saveProducts check exists before choosing insert or update.
     */
    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS product (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,name TEXT,barcode TEXT,buyPrice decimal(10,5),sellPrice decimal(10,5),stock decimal(10,5),maxStock decimal(10,5),minStock decimal(10,5),pinyin TEXT,sellPrice2 decimal(10,5),customerPrice TEXT,productionDate TEXT,shelfLife INTEGER,attribute1 TEXT,attribute2 TEXT,attribute3 TEXT,attribute4 TEXT,isPoint INTEGER,isCustomerDiscount INTEGER,enable INTEGER,description TEXT,createdDatetime TEXT,updatedDatetime TEXT,isGift INTEGER,uid INTEGER,categoryUid INTEGER,supplierUid INTEGER,productOrder INTEGER default 9999999,iscaseproduct INTEGER default 0,quickTick INTEGER default 0,noStock INTEGER default 0,attribute5 TEXT,attribute6 TEXT,attribute7 TEXT,attribute8 TEXT,attribute9 TEXT,attribute10 TEXT,UNIQUE(uid));");
        database.execSQL("CREATE INDEX IF NOT EXISTS `categoryUidIdx` ON `product` (`categoryUid`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `nameIdx` ON `product` (`name`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `barcodeIdx` ON `product` (`barcode`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `pinyinIdx` ON `product` (`pinyin`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `productEnableIdx` ON `product` (`enable`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `attribute4Idx` ON `product` (`attribute4`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `attribute5Idx` ON `product` (`attribute5`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `attribute8Idx` ON `product` (`attribute8`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `attribute9Idx` ON `product` (`attribute9`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `isCaseProductIdx` ON `product` (`iscaseproduct`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `noStockIdx` ON `product` (`noStock`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `checkProductIdx` ON `product` (`categoryUid`,`enable`,`iscaseproduct`,`noStock`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `checkBrandProductIdx` ON `product` (`uid`,`enable`,`iscaseproduct`);");
        return true;
    }

    /**
     * Products of the given categories. onlyUid narrows the columns to uid plus sort aliases and
     * returns at most one row. noStockOnly true keeps only rows whose noStock is 0 or null.
     * Outside sale modes timed products are excluded through productcommonattribute; in sale modes
     * e-shop-hidden ones are. With groupMultiSpec, productcommonattribute is inner-joined, so
     * products lacking that row drop out.
     */
    public Cursor cursorForIds(int mode, boolean noStockOnly, long[] categoryUids, boolean onlyUid) {
        StringBuilder keys = new StringBuilder(64);
        for (long categoryUid : categoryUids) {
            keys.append("'").append(categoryUid).append("',");
        }

        if (keys.length() > 0) {
            keys.deleteCharAt(keys.length() - 1);
        }

        String orderByStr = orderBy(null);
        boolean isModeAllowed = SellingManager.isSaleMode(mode);
        String newlyStr = newlyExclusion(mode);
        String[] columns = new String[]{"product.*,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"};
        String limit;
        if (onlyUid) {
            columns = new String[]{"product.uid,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"};
            limit = "1";
        } else {
            limit = null;
        }
        String hideFromEShop = " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) ";
        String commonJoin = " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ";
        String timingCondition = !isModeAllowed ? " AND (isTiming IS NULL OR isTiming=0) " : hideFromEShop;
        String noStockCondition = noStockOnly ? " AND (product.noStock=0 OR product.noStock is null)" : "";

        Cursor cursor;
        if (AppConfig.groupMultiSpec) {
            String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid JOIN productcommonattribute ON product.uid=productcommonattribute.productUid" + (isModeAllowed ? "" : commonJoin);
            String selection = "product.categoryUid IN (" + keys + ") AND product.enable=1" + timingCondition + noStockCondition + newlyStr;
            cursor = database.query(key, columns, selection, new String[0], null, null, orderByStr, limit);
        } else if (AppConfig.clientMode != 4) {
            String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (isModeAllowed ? "" : commonJoin);
            String selection = "product.categoryUid IN (" + keys + ") AND product.enable=1" + timingCondition + noStockCondition + newlyStr;
            cursor = database.query(key, columns, selection, new String[0], null, null, orderByStr, limit);
        } else {
            String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (isModeAllowed ? "" : commonJoin);
            String selection = "product.categoryUid IN (" + keys + ") AND product.enable=1"
                    + " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)"
                    + timingCondition + noStockCondition + newlyStr;
            cursor = database.query(key, columns, selection, new String[0], null, null, orderByStr, limit);
        }
        return cursor;
    }

    /**
     * List search using enableCondition; searchList holds the keyword types it accepts.
     */
    public List<SdkProduct> listSearch(String keyword, boolean hideNoStock, int searchType, int limit, int mode, boolean applyEnableFilter) {
        String where = enableCondition(hideNoStock, AppConfig.showHiddenProducts, applyEnableFilter);
        return searchList(keyword, searchType, where, limit, mode);
    }

    /**
     * Cursor search with buildWhere and without exact matching.
     */
    public Cursor cursorSearchProducts(String keyword, boolean hideNoStock, int searchType, int limit, int mode) {
        return cursorSearchSimple(keyword, searchType, buildWhere(hideNoStock, AppConfig.showHiddenProducts), limit, mode);
    }

    /**
     * Raw product rows matching where, oldest first.
     */
    public List<SdkProduct> listCreatedOrder(String where, String[] params) {
        return readList(database.query("product", null, where, params, null, null, "createdDatetime ASC"), false);
    }

    // 查询会员次卡包含的商品
    public List<SdkProduct> listCustomerPassItems(long customerPassProductUid) {
        // Products of one customer pass in the item table's id order; the LEFT JOIN keeps item
        // rows whose product is not stored.
        String table = "customerPassProductItem cpi LEFT JOIN product ON cpi.productUid = product.uid";
        String[] columns = {"product.*"};
        String where = "cpi.customerPassProductUid=?";
        String[] selectionArgs = {"" + customerPassProductUid};
        String orderBy = "cpi.id";

        Cursor cursor = database.query(table, columns, where, selectionArgs, null, null, orderBy);
        return readList(cursor, false);
    }

    /**
     * List search written out here instead of through buildSearchSql: it selects product.* first,
     * so readSdkProduct still lines up, then category.*. It knows fewer types: 5 matches
     * attribute5 only and 13 matches the stock position, joining productcommonattribute as pca. No
     * grouping, tag or table joins apply.
     */
    public List<SdkProduct> searchList(String keyword, int searchType, String where, int limit, int mode) {
        String escaped = DatabaseHelper.escape(keyword);
        String likeParam = "'%" + escaped + "%'";
        String extBarcodeQuery = extBarcodeSubquery(escaped, mode, likeParam, false);
        String keywordCondition;
        if (searchType == 0) {
            if (!AppConfig.searchAttribute4 && !FeatureSwitch.isAttribute4Search()) {
                keywordCondition = "(LOWER(product.barcode) LIKE " + likeParam + " OR LOWER(product.name) LIKE " + likeParam + " OR lp LIKE " + likeParam
                        + " OR product.uid in " + extBarcodeQuery + ")";
            } else {
                keywordCondition = "(LOWER(product.barcode) LIKE " + likeParam + " OR LOWER(product.name) LIKE " + likeParam + " OR lp LIKE " + likeParam
                        + " OR LOWER(product.attribute4) LIKE " + likeParam + " OR product.uid in " + extBarcodeQuery + ")";
            }
        } else if (searchType == 1) {
            if (!AppConfig.searchAttribute4 && !FeatureSwitch.isAttribute4Search()) {
                keywordCondition = "(LOWER(product.barcode) LIKE " + likeParam + " OR product.uid in " + extBarcodeQuery + ")";
            } else {
                keywordCondition = "(LOWER(product.barcode) LIKE " + likeParam + " OR LOWER(product.attribute4) LIKE " + likeParam
                        + " OR product.uid in " + extBarcodeQuery + ")";
            }
        } else if (searchType == 2) {
            keywordCondition = "LOWER(product.name) LIKE " + likeParam;
        } else if (searchType == 4) {
            keywordCondition = "(LOWER(product.barcode) ='" + escaped + "' OR LOWER(product.name) LIKE " + likeParam + " OR lp LIKE " + likeParam
                    + " OR product.uid in " + extBarcodeQuery + ")";
        } else if (searchType == 14) {
            keywordCondition = "(LOWER(product.barcode) ='" + escaped + "' OR product.uid in " + extBarcodeQuery + ")";
        } else if (searchType == 5) {
            keywordCondition = "LOWER(product.attribute5) = '" + escaped + "'";
        } else if (searchType == 9) {
            keywordCondition = "product.uid = " + escaped;
        } else if (searchType == 13) {
            keywordCondition = "LOWER(pca.stockPosition) LIKE " + likeParam;
        } else {
            keywordCondition = null;
        }
        String selfServiceCondition = AppConfig.clientMode == 4
                ? " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null) " : "";
        boolean modeAllowed = SellingManager.isSaleMode(mode);
        boolean hideCaseProduct = SellingManager.isSupportedSaleType(mode);
        Integer limitProductAuth;
        if (AppState.cashierData.getLoginCashier() != null) {
            limitProductAuth = AppState.cashierData.getLoginCashier().getLimitProductAuth();
        } else {
            limitProductAuth = null;
        }
        String authCondition = mode != 9 && mode != 4 && mode != 12 && mode != 16 || limitProductAuth == null
                || limitProductAuth.intValue() != 1 ? ""
                : " AND category.uid IN (select categoryUid from cashierproductauth where cashierUid ="
                + AppState.cashierData.getLoginCashier().getUid() + ") ";
        boolean materialFilter = isMaterialFilterType(mode);
        SyncUser user = AppState.syncUser;
        Integer isReturnOut = user != null ? user.getIsReturnOut() : null;
        boolean returnOut = AppState.sellingManager.saleMode == 4 && isReturnOut != null && isReturnOut.intValue() == 1;
        boolean newlyMode = SellingManager.isNewlyFilterMode(mode);
        // The escaped keyword goes to orderBy, which builds the barcode-first ranking from it.
        String orderByStr = orderBy(escaped);
        // ca is joined only in newly-filter modes and pca only for return-out users or type 13,
        // matching the conditions that read them; where comes right after WHERE, so it must end in
        // "AND ".
        String sql = "select product.*,category.*,passProductPromotion.passProductUid,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa from product LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN passProductPromotion ON product.uid=passProductPromotion.productUid LEFT JOIN categoryOption ON category.uid=categoryOption.sdkCategoryUid "
                + (newlyMode ? "LEFT JOIN productcommonattribute ca ON ca.productUid=product.uid " : "")
                + (!returnOut && searchType != 13 ? "" : "LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid ")
                + "WHERE " + where + keywordCondition
                + (modeAllowed ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : "")
                + (hideCaseProduct ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") + authCondition
                + (materialFilter
                ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') "
                : "")
                + (returnOut ? " AND (pca.allowStockFlowOutReturn IS NULL OR pca.allowStockFlowOutReturn=1) " : "")
                + newlyCondition(mode, "ca") + selfServiceCondition + (orderByStr == null ? "" : " ORDER BY " + orderByStr)
                + (limit != 0 ? " LIMIT " + limit : "");
        return readList(DatabaseHelper.getDatabase().rawQuery(sql, null), false);
    }

    /**
     * Like queryCursor but with a caller-chosen order; the cursor is moved to its first row.
     */
    public Cursor cursorRaw(String keyword, int searchType, String where, String orderByStr, int limit, int mode) {
        String sql = buildSimpleSql(keyword, searchType, where, orderByStr, limit, mode);
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // 是否存在无码商品
    public boolean hasNoBarcode() {
        // True when the no-barcode query, hidden filter included, returns any group; the cursor is
        // closed either way.
        Cursor c = cursorNoBarcode(true);
        boolean found = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        return found;
    }

    /**
     * Counts stored products with the barcode, ignoring case and enable state; barcode must be
     * non-null.
     */
    public boolean existsBarcode(String barcode) {
        long count = DatabaseHelper.count("product", "LOWER(barcode)=?", new String[]{barcode.toLowerCase()});
        return count > 0L;
    }

    // 条码未被使用时返回true
    public boolean isBarcodeAvailable(String barcode) {
        // Same test as existsBarcode, inverted, through a one-row query.
        boolean available = true;
        Cursor cursor = database.query("product", new String[]{"barcode"}, "LOWER(barcode)=?", new String[]{barcode.toLowerCase()}, null, null, createdColumn, "1");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                available = false;
            }
            cursor.close();
        }
        return available;
    }

    /**
     * True when any product row matches; the query stops at one row.
     */
    public boolean hasAny(String where, String[] selectionArgs) {
        Cursor cursor = database.query("product", null, where, selectionArgs, null, null, createdColumn, "1");
        boolean found = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                found = true;
            }
            cursor.close();
        }
        return found;
    }

    /**
     * Unlike readList, this leaves the cursor open; the caller closes it.
     */
    public List<Product> readAll(Cursor cursor) {
        List<Product> products = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                products.add(readProduct(cursor));
                cursor.moveToNext();
            }
        }
        return products;
    }

    /**
     * uid 0 is never stored. The sellPrice column receives showSellPrice, not sellPrice, and the
     * mismatch is logged first. The category uid comes from the attached SdkCategory when present,
     * else from categoryUid, and a missing supplier is stored as 0. A uid already stored breaks
     * UNIQUE(uid), and Android's insert reports that by returning -1 instead of throwing.
     */
    public void insertProduct(SdkProduct product, int searchType, boolean refreshImages) {
        if (product.getUid() == 0L) {
            return;
        }
        logProductAction(product, "insertData", searchType);

        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("name", product.getName());
        AppLog.i("KKKKK barcode = " + product.getBarcode());
        values.put("barcode", product.getBarcode());
        values.put("buyPrice", NumberUtil2.toDbString(product.getBuyPrice()));
        logSellPriceMismatch(product, "insertData");
        values.put("sellPrice", NumberUtil2.toDbString(product.getShowSellPrice()));
        values.put("stock", NumberUtil2.toDbString(product.getStock()));
        values.put("maxStock", NumberUtil2.toDbString(product.getMaxStock()));
        values.put("minStock", NumberUtil2.toDbString(product.getMinStock()));
        values.put("pinyin", product.getPinyin());
        values.put("sellPrice2", NumberUtil2.toDbString(product.getSellPrice2()));
        values.put("customerPrice", NumberUtil2.toDbString(product.getCustomerPrice()));
        values.put("productionDate", product.getProductionDate());
        values.put("shelfLife", product.getShelfLife());
        values.put("attribute1", product.getAttribute1());
        values.put("attribute2", product.getAttribute2());
        values.put("attribute3", product.getAttribute3());
        values.put("attribute4", product.getAttribute4());
        values.put("isPoint", product.getIsPoint());
        values.put("isCustomerDiscount", product.getIsCustomerDiscount());
        values.put("enable", product.getEnable());
        values.put("description", product.getDescription());
        values.put("createdDatetime", product.getCreatedDatetime());
        values.put("updatedDatetime", product.getUpdatedDatetime());
        values.put("isGift", product.getIsGift());
        values.put("uid", product.getUid());
        values.put("categoryUid", product.getSdkCategory() == null ? product.getCategoryUid() : product.getSdkCategory().getUid());
        SdkSupplier supplier = product.getSdkSupplier();
        values.put("supplierUid", supplier != null ? supplier.getUid() : 0L);
        values.put("iscaseproduct", product.getIsCaseProduct());
        values.put("quickTick", product.getQuickTick());
        values.put("noStock", product.getNoStock());
        values.put("attribute5", product.getAttribute5());
        values.put("attribute6", product.getAttribute6());
        values.put("attribute7", product.getAttribute7());
        values.put("attribute8", product.getAttribute8());
        values.put("attribute9", product.getAttribute9());
        values.put("attribute10", product.getAttribute10());
        database.insert("product", null, values);

        // Stored images are removed even when the product carries a null or empty list, leaving it
        // with none; updateProduct instead keeps them for a null list.
        if (refreshImages) {
            ProductImageManager productImageManager = ProductImageManager.getInstance();
            // 先删除本地旧图片，再写入商品带的图片
            for (SdkProductImage dbImage : productImageManager.query("productUid=?", new String[]{"" + product.getUid()})) {
                productImageManager.deleteImage(dbImage);
            }

            List<SdkProductImage> apiImages = product.getSdkProductImages();
            AppLog.i("QQQQQQQ sdkProductImages = " + apiImages);
            if (apiImages != null && apiImages.size() > 0) {
                for (SdkProductImage sdkProductImage : apiImages) {
                    sdkProductImage.setSdkProduct(product);
                    productImageManager.insert(sdkProductImage);
                }
            }
        }
    }

    // 切换商品的启用/停用状态
    public void toggleEnable(long uid) {
        // Flips enable between 1 and -1: -1 becomes 1, and any other value (1, 0, or null read as
        // 0) becomes -1. listWhere has no enable filter, so disabled products are found; the
        // update goes by uid and leaves images alone.
        if (uid == 0L) {
            return;
        }

        List<SdkProduct> list = listWhere("uid=?", new String[]{"" + uid});
        if (list.size() == 0) {
            return;
        }

        SdkProduct p = list.get(0);
        p.setEnable(p.getEnable() == -1 ? 1 : -1);
        editProduct(p, 0);
    }

    public void insertAll(SdkProduct[] products, int searchType, boolean refreshImages) {
        if (products == null || products.length == 0) {
            return;
        }

        // All inserts run in one transaction, marked successful after every product has been
        // processed.
        database.beginTransaction();
        for (SdkProduct product : products) {
            insertProduct(product, searchType, refreshImages);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    // 在启用的分类中搜索商品
    public Cursor cursorCategorySearch(String keyword, int searchType, int mode, boolean exactMatch) {
        // In sale mode the category must be enabled and not hidden from the client, and
        // pass-promotion-hidden products are dropped; otherwise only the category must be enabled.
        // The string ends in "AND " for the keyword condition.
        String where = "";
        where += SellingManager.isCurrentSaleMode() ? " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0)) " : "category.enable=1 ";
        where += " AND product.enable=1 ";
        where += (AppState.sellingManager.saleMode != 3) ? "" : "  ";
        where += SellingManager.isCurrentSaleMode() ? " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) " : "";
        where += "AND ";
        return cursorSearchFull(keyword, searchType, where, 0, mode, exactMatch);
    }

    /**
     * Same flip as toggleEnable(long), looked up by the product's uid.
     */
    public void toggleEnable(SdkProduct product, int searchType) {
        if (product.getUid() == 0L) {
            return;
        }

        List<SdkProduct> list = listWhere("uid=?", new String[]{"" + product.getUid()});
        if (list.size() == 0) {
            return;
        }

        SdkProduct p = list.get(0);
        p.setEnable(p.getEnable() == -1 ? 1 : -1);
        editProduct(p, 0);
    }

    /**
     * Updates by uid with images refreshed when the uid is stored, otherwise inserts with images;
     * uid 0 does nothing.
     */
    public void saveProduct(SdkProduct p) {
        if (p.getUid() == 0L) {
            return;
        }

        if (exists("uid=?", new String[]{"" + p.getUid()})) {
            updateProduct(p, 0, true);
        } else {
            insertProductDefault(p, 0);
        }
    }

    /** Products from the server stored here: each one updated when it is here already, else added. */
    public void saveProducts(SdkProduct[] products, int searchType, boolean refreshImages) {
        // Existence is always tested by uid, while updateProduct writes by uid only for type 0 and
        // by barcode for type 1; any other type leaves a stored product unwritten.
        for (SdkProduct p : products) {
            if (exists("uid=?", new String[]{"" + p.getUid()})) {
                updateProduct(p, searchType, refreshImages);
            } else {
                insertProduct(p, searchType, refreshImages);
            }
        }
    }

    /**
     * categoryUid -999 searches all categories, and in a sale mode that path also needs an
     * enabled, client-visible category; otherwise the product must be in the given category.
     */
    public Cursor cursorCategory(String keyword, int searchType, long categoryUid, int mode) {
        if (categoryUid == -999L) {
            return cursorSearchSimple(keyword, searchType,
                    SellingManager.isSaleMode(mode)
                            ? " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0))  AND product.enable=1  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) AND "
                            : " product.enable=1 AND ", 0, mode);
        }
        String where = "product.enable=1 " + ((AppState.sellingManager.saleMode != 3) ? "" : "  ") + (SellingManager.isCurrentSaleMode() ? " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) " : "") + " AND product.categoryUid=" + categoryUid + " AND ";
        return cursorSearchSimple(keyword, searchType, where, 0, mode);
    }

    /**
     * True when the product is stored with isGift 1, enabled or not.
     */
    public boolean isGift(long productUid) {
        String[] selectionArgs = new String[]{"" + productUid, "1"};
        boolean gift = false;
        Cursor cursor = database.query("product", new String[]{"uid"}, "uid=? and isGift=?", selectionArgs, null, null, null, "1");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                gift = true;
            }
            cursor.close();
        }
        return gift;
    }

    /**
     * Empty type-0 keyword, so the keyword part keeps rows with a non-null barcode, using
     * buildWhere without flags and the configured order.
     */
    public Cursor cursorRecent(int mode, int limit) {
        String sql = buildSimpleSql("", 0, buildWhere(false, false), orderBy(null), limit, mode);
        return DatabaseHelper.getDatabase().rawQuery(sql, null);
    }

    /**
     * uid 0 is never written. The stock change is logged before the write so the stored value is
     * still the old one. The row is found by uid for type 0 or by barcode for type 1; any other
     * type updates nothing, though images are still refreshed. The uid column itself is never
     * changed, and sellPrice again receives showSellPrice.
     */
    public void updateProduct(SdkProduct product, int searchType, boolean refreshImages) {
        if (product.getUid() == 0L) {
            return;
        }
        logStockAction(product, "editData", searchType);

        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("name", product.getName());
        values.put("barcode", product.getBarcode());
        values.put("buyPrice", NumberUtil2.toDbString(product.getBuyPrice()));
        logSellPriceMismatch(product, "editData");
        values.put("sellPrice", NumberUtil2.toDbString(product.getShowSellPrice()));
        values.put("stock", NumberUtil2.toDbString(product.getStock()));
        values.put("maxStock", NumberUtil2.toDbString(product.getMaxStock()));
        values.put("minStock", NumberUtil2.toDbString(product.getMinStock()));
        values.put("pinyin", product.getPinyin());
        values.put("sellPrice2", NumberUtil2.toDbString(product.getSellPrice2()));
        values.put("customerPrice", NumberUtil2.toDbString(product.getCustomerPrice()));
        values.put("productionDate", product.getProductionDate());
        values.put("shelfLife", product.getShelfLife());
        values.put("attribute1", product.getAttribute1());
        values.put("attribute2", product.getAttribute2());
        values.put("attribute3", product.getAttribute3());
        values.put("attribute4", product.getAttribute4());
        values.put("isPoint", product.getIsPoint());
        values.put("isCustomerDiscount", product.getIsCustomerDiscount());
        values.put("enable", product.getEnable());
        values.put("description", product.getDescription());
        values.put("createdDatetime", product.getCreatedDatetime());
        values.put("updatedDatetime", product.getUpdatedDatetime());
        values.put("isGift", product.getIsGift());
        values.put("categoryUid", product.getSdkCategory() == null ? product.getCategoryUid() : product.getSdkCategory().getUid());
        SdkSupplier supplier = product.getSdkSupplier();
        values.put("supplierUid", supplier != null ? supplier.getUid() : 0L);
        values.put("iscaseproduct", product.getIsCaseProduct());
        values.put("quickTick", product.getQuickTick());
        values.put("noStock", product.getNoStock());
        values.put("attribute5", product.getAttribute5());
        values.put("attribute6", product.getAttribute6());
        values.put("attribute7", product.getAttribute7());
        values.put("attribute8", product.getAttribute8());
        values.put("attribute9", product.getAttribute9());
        values.put("attribute10", product.getAttribute10());

        AppLog.i("FFFFFF222 getIsCaseProduct = " + product.getIsCaseProduct());

        if (searchType == 0) {
            AppLog.i("DDDDDD SEARCH_TYPE_UID = " + product.getUid());
            database.update("product", values, "uid=?", new String[]{"" + product.getUid()});
        } else if (searchType == 1) {
            AppLog.i("DDDDDD SEARCH_TYPE_BARCODE = " + product.getBarcode());
            database.update("product", values, "barcode=?", new String[]{product.getBarcode()});
        }

        // Stored images are replaced only when the product carries a list: null keeps them, an
        // empty list removes them all, a non-empty list replaces them.
        if (refreshImages) {
            ProductImageManager productImageManager = ProductImageManager.getInstance();
            List<SdkProductImage> apiImages = product.getSdkProductImages();
            AppLog.i("QQQQQQQ sdkProductImages = " + apiImages);
            // 商品带图片列表时，先删除本地旧图片，再写入商品带的图片
            if (apiImages != null) {
                for (SdkProductImage dbImage : productImageManager.query("productUid=?", new String[]{"" + product.getUid()})) {
                    productImageManager.deleteImage(dbImage);
                }
            }
            if (apiImages != null && apiImages.size() > 0) {
                for (SdkProductImage sdkProductImage : apiImages) {
                    sdkProductImage.setSdkProduct(product);
                    productImageManager.insert(sdkProductImage);
                }
            }
        }
    }

    /**
     * 过滤出启用的商品uid
     *
     * @param productUids 商品uid列表
     * @param limit       大于0时限制返回数量
     * @return 启用商品的uid集合
     */
    public List<Long> uidsFilter(List<Long> productUids, int limit) {
        // Keeps the uids that belong to enabled products, in the database's row order rather than
        // the input order; an empty input returns an empty list without querying, and limit 0 or
        // less means no limit.
        List<Long> productUidLongList = new ArrayList<>();
        if (CollectionUtil.isEmpty(productUids)) {
            return productUidLongList;
        }
        StringBuilder quotedProductUids = joinQuotedIds(productUids);
        String[] columns = new String[]{"uid"};
        String selection = "enable=1 AND uid IN (" + quotedProductUids + ")";
        String limitStr = null;
        if (limit > 0) {
            limitStr = String.valueOf(limit);
        }
        Cursor cursor = database.query("product", columns, selection, null, null, null, null, limitStr);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    productUidLongList.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return productUidLongList;
    }

    public int updateStockValue(long productUid, BigDecimal stocks) {
        // Logs the change first so the old stock is still readable; returns the number of rows
        // updated.
        logStockUpdate(productUid, stocks, "editProductStock");
        ContentValues cv = new ContentValues();
        cv.put("stock", NumberUtil2.toDbString(stocks));
        return database.update("product", cv, "uid=?", new String[]{"" + productUid});
    }

    // 查询没有封面图且未尝试匹配过图片的称重/计数商品
    public List<SdkProduct> listWithoutCoverImage() {
        // Creates the attempt table if needed, since the query reads it. The two bound values set
        // enable and isCover to 1.
        ProductImageMatchAttemptTable.getInstance().createTable();
        String sql = "SELECT p.* FROM product p INNER JOIN cate ct ON p.uid=ct.productUid WHERE p.enable=? AND (ct.isWeighing=1 OR ct.isCounting=1) AND NOT EXISTS (SELECT 1 FROM productimage pi WHERE pi.barcode=p.barcode AND pi.isCover=?) AND NOT EXISTS (SELECT 1 FROM productImageMatchAttempt ma WHERE ma.productUid=p.uid) ORDER BY p."
                + createdColumn;
        return readList(database.rawQuery(sql, new String[]{String.valueOf(1), "1"}), false);
    }

    public void updateStocksArray(ProductStock[] stocks) {
        // All writes share one transaction, each logged against the stored value before its
        // update.
        database.beginTransaction();

        for (ProductStock productStock : stocks) {
            logStockUpdate(productStock.getProductUid(), productStock.getStock(), "editProductStocks");
            ContentValues values = new ContentValues();
            values.put("stock", NumberUtil2.toDbString(productStock.getStock()));
            database.update("product", values, "uid=?", new String[]{"" + productStock.getProductUid()});
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public List<SdkProduct> listRecent(String limit) {
        // Newest enabled products first; limit is passed as given, null meaning no limit.
        Cursor cursor = database.query("product", null, "enable=1", null, null, null, "createdDatetime DESC", limit);
        return readList(cursor, false);
    }

    // 递归获取所有子分类uid
    public List<Long> listCategoryIds(long categoryUid) {
        // Depth-first: each child is followed by all its descendants, and the starting category is
        // not included. Example: 1 with children 2 and 3, and 2 with child 4, gives [2, 4, 3]. The
        // category tree must be acyclic, or the recursion never ends.
        List<Long> categoryUids = new ArrayList<>();
        for (SdkCategoryOption option : CategoryRepository.getInstance().listChildren(categoryUid)) {
            long childUid = option.getSdkCategory().getUid();
            categoryUids.add(childUid);
            categoryUids.addAll(listCategoryIds(childUid));
        }
        return categoryUids;
    }

    @Nullable
    public SdkProduct findOne(String selection, String[] selectionArgs) {
        // Earliest created row matching the selection, read by position like readSdkProduct but
        // with a full SdkCategory from CategoryRepository attached. id is not set, and a supplier
        // object is always created, even for uid 0.
        Cursor cursor = database.query("product", null, selection, selectionArgs, null, null, createdColumn, "1");
        AppLog.i("searchOneData cursor = " + cursor);
        SdkProduct product = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                CategoryRepository categoryDao = CategoryRepository.getInstance();
                if (!cursor.isAfterLast()) {
                    cursor.getLong(1);
                    String name = cursor.getString(2);
                    String barcode = cursor.getString(3);
                    BigDecimal buyPrice = CursorUtil.getBigDecimal(cursor, "buyPrice");
                    BigDecimal sellPrice = NumberUtil2.toBigDecimal(cursor.getString(5));
                    BigDecimal stock = NumberUtil2.toBigDecimal(cursor.getString(6));
                    BigDecimal maxStock = NumberUtil2.toBigDecimal(cursor.getString(7));
                    BigDecimal minStock = NumberUtil2.toBigDecimal(cursor.getString(8));
                    String pinyin = cursor.getString(9);
                    BigDecimal sellPrice2 = NumberUtil2.toBigDecimal(cursor.getString(10));
                    BigDecimal customerPrice = NumberUtil2.toBigDecimal(cursor.getString(11));
                    String productionDate = cursor.getString(12);
                    int shelfLife = cursor.getInt(13);
                    String attribute1 = cursor.getString(14);
                    String attribute2 = cursor.getString(15);
                    String attribute3 = cursor.getString(16);
                    String attribute4 = cursor.getString(17);
                    Integer isPoint = cursor.isNull(18) ? null : Integer.valueOf(cursor.getInt(18));
                    int isCustomerDiscount = cursor.getInt(19);
                    int enable = cursor.getInt(20);
                    String description = cursor.getString(21) == null ? "" : cursor.getString(21);
                    String createdDatetime = cursor.getString(22);
                    String updatedDatetime = cursor.getString(23);
                    int isGift = cursor.getInt(24);
                    long productUid = cursor.getLong(25);
                    long categoryUid = cursor.getLong(26);
                    long supplierUid = cursor.getLong(27);
                    cursor.getInt(28);
                    int isCaseProduct = cursor.getInt(29);
                    int quickTick = cursor.getInt(30);
                    int noStock = cursor.getInt(31);
                    String attribute5 = cursor.getString(32);
                    String attribute6 = cursor.getString(33);
                    String attribute7 = cursor.getString(34);
                    String attribute8 = cursor.getString(35);
                    String attribute9 = cursor.getString(36);
                    String attribute10 = cursor.getString(37);
                    AppLog.i("searchOneData name = " + name);
                    List<SdkCategory> sdkCategories = categoryDao.query("uid=?", new String[]{"" + categoryUid});
                    AppLog.i("searchOneData sdkCategories.size = " + sdkCategories.size());
                    SdkCategory sdkCategory;
                    // 兼容本地未同步到的分类
                    if (sdkCategories.size() > 0) {
                        sdkCategory = sdkCategories.get(0);
                    } else {
                        sdkCategory = CategoryConfig.createCategory();
                        sdkCategory.setUid(categoryUid);
                    }
                    SdkSupplier supplier = new SdkSupplier(supplierUid);
                    product = new SdkProduct(productUid, sdkCategory, supplier, null, name, barcode, buyPrice, sellPrice, stock, maxStock, minStock, pinyin, sellPrice2, customerPrice, productionDate, shelfLife, attribute1, attribute2, attribute3, attribute4, isPoint, isCustomerDiscount, isGift, description, enable, createdDatetime, updatedDatetime);
                    product.setCategoryUid(categoryUid);
                    product.setIsCaseProduct(isCaseProduct);
                    product.setQuickTick(quickTick);
                    product.setNoStock(noStock);
                    product.setAttribute5(attribute5);
                    product.setAttribute6(attribute6);
                    product.setAttribute7(attribute7);
                    product.setAttribute8(attribute8);
                    product.setAttribute9(attribute9);
                    product.setAttribute10(attribute10);
                    cursor.moveToNext();
                }
            } else {
                AppLog.i("searchOneData cursor.getCount() = 0");
            }

            cursor.close();
        } else {
            AppLog.i("searchOneData cursor = null");
        }

        return product;
    }

    // 按商品uid和分类uid分页查询
    public List<SdkProduct> listPaged(int offset, int limit, List<Long> productUids, List<Long> categoryUids) {
        // Page of enabled products by uid and/or category: no lists give all of them, both give
        // the UNION (which also drops duplicates), otherwise one filter applies. Offset and limit
        // are spliced into the outer select, and args are bound in the order the helpers appended
        // them.
        StringBuffer buffer = new StringBuffer("select t.* from (");
        List<String> args = new ArrayList<>();
        if (productUids.isEmpty() && categoryUids.isEmpty()) {
            appendBaseSelect(buffer, args);
        } else if (!productUids.isEmpty() && !categoryUids.isEmpty()) {
            appendUidFilter(buffer, args, productUids);
            buffer.append(" UNION ");
            appendCategoryFilter(buffer, args, categoryUids);
        } else if (!productUids.isEmpty()) {
            appendUidFilter(buffer, args, productUids);
        } else {
            appendCategoryFilter(buffer, args, categoryUids);
        }
        buffer.append(") t limit " + limit + " offset " + offset);
        return readList(database.rawQuery(buffer.toString(), args.toArray(new String[args.size()])), false);
    }

    @Nullable
    public SdkProduct findByBarcode(String barcode, boolean includeDisabled) {
        String selection = includeDisabled ? "LOWER(barcode)=?" : "enable=1 AND LOWER(barcode)=?";
        Cursor c = database.query("product", null, selection, new String[]{barcode.toLowerCase()}, null, null, null, "1");
        List<SdkProduct> products = readList(c, false);
        if (products.size() > 0) return products.get(0);
        return null;
    }

    /**
     * Each false flag adds a filter: shouldIncludeCategory needs a non-zero categoryUid,
     * shouldIncludeSuite drops case products, shouldIncludeNoStock drops noStock products, and
     * includeMaterials keeps only attribute9 4, 5, 0, empty or null.
     */
    public long countProducts(boolean shouldIncludeSuite, boolean shouldIncludeCategory, boolean shouldIncludeNoStock, boolean includeMaterials) {
        String selection = "enable=1";
        if (!shouldIncludeCategory) {
            selection += " AND categoryUid <> 0";
        }
        if (!shouldIncludeSuite) {
            selection += " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) ";
        }
        if (!shouldIncludeNoStock) {
            selection += " AND (product.noStock IS NULL OR product.noStock == 0) ";
        }
        if (!includeMaterials) {
            selection += " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') ";
        }
        return DatabaseHelper.count("product", selection, null);
    }

    // 查询临近或已过保质期的商品
    public List<SdkProduct> listExpiring(int alertBefore) {
        List<SdkProduct> products = new ArrayList<>();
        // SQL selects only dated, positive-stock products with a positive shelf life, ordered by
        // diff (days past expiry); the alert check itself is done in Java. The inner JOIN on
        // category drops products whose category is not stored.
        Cursor cursor = database.rawQuery("SELECT product.*,category.*, " + "(JULIANDAY(DATE('now')) - JULIANDAY(DATE(product.productionDate,'+' ||  product.shelfLife  || ' day'))) as  diff " + "FROM product JOIN category ON product.categoryUid=category.uid " + "WHERE product.productionDate IS NOT NULL AND product.productionDate != '' AND " + "product.shelfLife IS NOT NULL AND product.shelfLife > 0 AND product.stock > 0 " + "ORDER BY diff", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    cursor.getString(cursor.getColumnIndex("name"));
                    String productionDateStr = cursor.getString(cursor.getColumnIndex("productionDate"));
                    int shelfLife = cursor.getInt(cursor.getColumnIndex("shelfLife"));

                    if (!TextUtils.isEmpty(productionDateStr)) {
                        // A product is kept when production time plus shelfLife days minus
                        // alertBefore days is not later than now. Example: shelfLife 30 and
                        // alertBefore 7 include it from day 23 after production.
                        long productionTime = DateUtil.toMillis(productionDateStr);
                        long shelfLifeInMillis = productionTime + shelfLife * 86400 * 1000L;
                        long validTime = shelfLifeInMillis - alertBefore * 86400 * 1000L;

                        if (validTime <= System.currentTimeMillis()) {
                            SdkProduct product = readDefault(cursor);
                            products.add(product);
                        }
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return products;
    }

    /**
     * Enabled product by uid; the category join only adds columns after product.* and filters
     * nothing.
     */
    public SdkProduct findByUid(long productUid) {
        String key = "product LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid ";
        String selection = "product.enable=1 AND product.uid=?";
        String[] selectionArgs = new String[]{"" + productUid};

        Cursor cursor = database.query(key, null, selection, selectionArgs, null, null, createdColumn, "1");

        List<SdkProduct> products = readList(cursor, false);
        if (products.size() > 0) return products.get(0);
        return null;
    }

    public List<SdkProduct> listLowStock() {
        // At most 100 enabled or unflagged products whose stock is at or below minStock; a null
        // minStock never passes the comparison, and noStock products are skipped.
        Cursor cursor = database.rawQuery("SELECT product.* FROM product " + "JOIN category ON product.categoryUid=category.uid " + "WHERE product.stock <= product.minStock AND (product.enable IS NULL OR product.enable == 1) AND (product.noStock IS NULL OR product.noStock == 0) " + "limit 100", null);
        return readList(cursor, false);
    }

    /**
     * Any stored product with the uid, enabled or not; the write logs use it to read the stored
     * state.
     */
    public SdkProduct findById(long productUid) {
        Cursor cursor = database.query("product", null, "product.uid=?", new String[]{"" + productUid}, null, null, createdColumn, "1");
        List<SdkProduct> products = readList(cursor, false);
        if (products.size() > 0) return products.get(0);
        return null;
    }

    public long countInCategory(long categoryUid, boolean includeCaseProduct, boolean includeStockless) {
        // Enabled products of one category; case products and noStock products are dropped unless
        // their flags include them.
        String where = "enable=1 AND categoryUid=?";

        if (!includeCaseProduct) {
            where += " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) ";
        }

        if (!includeStockless) {
            where += " AND (product.noStock=0 OR product.noStock IS NULL) ";
        }

        return DatabaseHelper.count("product", where, new String[]{"" + categoryUid});
    }

    // 查询有分类的商品，最多100条
    public List<SdkProduct> listAllLimited(int mode) {
        // Up to 100 enabled products with a non-zero category in the configured order; outside
        // sale modes timed products are excluded, and self service also hides self-service
        // products.
        boolean isModeAllowed = SellingManager.isSaleMode(mode);
        String timingCondition = " AND (isTiming IS NULL OR isTiming=0) ";
        String commonJoin = " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ";
        String key = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (isModeAllowed ? "" : commonJoin);
        Cursor cursor;
        if (AppConfig.clientMode != 4) {
            cursor = database.query(key, new String[]{columns()}, "product.categoryUid<>? AND product.enable=1 " + (isModeAllowed ? "" : timingCondition), new String[]{"0"}, null, null, orderBy(null), "100");
        } else {
            cursor = database.query(key, new String[]{columns()}, "product.categoryUid<>? AND product.enable=1 AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)" + (isModeAllowed ? "" : timingCondition), new String[]{"0"}, null, null, orderBy(null), "100");
        }
        return readList(cursor, true);
    }

    /**
     * Like findByUid, but the category must also be enabled, so a product whose category is not
     * stored is not found.
     */
    public SdkProduct findEnabledById(long productUid) {
        String key = "product LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid ";
        String selection = "category.enable=1 AND product.enable=1 AND product.uid=?";
        String[] selectionArgs = new String[]{"" + productUid};

        Cursor cursor = database.query(key, null, selection, selectionArgs, null, null, createdColumn, "1");

        List<SdkProduct> products = readList(cursor, false);
        if (products.size() > 0) return products.get(0);
        return null;
    }

    public long countForCategory(long categoryUid) {
        // The value named includeMaterials decides case-product inclusion: for -999 it reaches
        // countProducts as shouldIncludeSuite, with no-stock products and materials included and
        // uncategorized products excluded; for one category it is includeCaseProduct, with
        // no-stock products excluded.
        boolean includeMaterials = !SellingManager.isSupportedSaleType(AppState.sellingManager.saleMode);
        if (categoryUid == -999L) { // 全部分类
            return countAll(includeMaterials);
        }
        return countInCategory(categoryUid, includeMaterials, false);
    }

    // 根据条码集合获取商品
    public List<SdkProduct> listByBarcodes(List<String> barcodeList) {
        // Enabled products whose barcode equals one in the list exactly, case-sensitive, one bound
        // ? per barcode; an empty list gives IN () and no rows.
        StringBuilder barcodes = new StringBuilder(64);
        List<String> args = new ArrayList<>();
        for (String b : barcodeList) {
            barcodes.append("?,");
            args.add(String.valueOf(b));
        }
        if (barcodes.length() > 0) {
            barcodes.deleteCharAt(barcodes.length() - 1);
        }
        return readList(database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid", new String[]{columns()}, "product.barcode IN (" + barcodes + ") AND product.enable=1 ", args.toArray(new String[0]), null, null, orderBy(null)), false);
    }

    public SdkProduct findAttributes(long productUid) {
        // Partial product holding only the uid and attribute1 to attribute6; null when the uid is
        // not an enabled product.
        String[] columns = new String[]{"attribute1", "attribute2", "attribute3", "attribute4", "attribute5", "attribute6"};
        String selection = "product.enable=1 AND product.uid=?";
        Cursor c = database.query("product", columns, selection, new String[]{"" + productUid}, null, null, createdColumn, "1");

        SdkProduct product = null;
        if (c != null) {
            if (c.moveToFirst()) {
                product = new SdkProduct(productUid);
                product.setAttribute1(c.getString(0));
                product.setAttribute2(c.getString(1));
                product.setAttribute3(c.getString(2));
                product.setAttribute4(c.getString(3));
                product.setAttribute5(c.getString(4));
                product.setAttribute6(c.getString(5));
            }
            c.close();
        }
        return product;
    }

    /**
     * With stockOnly, keeps products with positive stock or a check entry, and, when the summary
     * table is joined, also those listed there; otherwise adds no condition.
     */
    private String stockCondition(boolean withSummary, boolean stockOnly) {
        return stockOnly
                ? withSummary
                ? "AND (product.stock > 0 OR tpc.stock IS NOT NULL OR tempSummaryStockTaking.productUid IS NOT NULL)"
                : "AND (product.stock > 0 OR tpc.stock IS NOT NULL)" : "";
    }

    /**
     * Delegates to CategoryHelper's hidden filter keyed on product.uid; false adds nothing.
     */
    private String extraFilter(boolean includeSuite) {
        return includeSuite ? CategoryHelper.getInstance().buildHiddenFilter("product.uid") : "";
    }

    /**
     * prebarcode is the 1-based position of the first dash, 0 when there is none, e.g. ABC-01
     * gives 4 and the grouping SUBSTR keeps ABC-. When disabled it is NULL, so grouping falls back
     * to attribute5 or _id.
     */
    public static String prebarcodeColumn() {
        if (AppConfig.prebarcodeEnabled) {
            return "INSTR(product.barcode, '-') prebarcode";
        }
        return "NULL AS prebarcode";
    }

    /**
     * Chooses the price column behind lowPrice and highPrice in the column lists.
     */
    private static String sellPriceColumn() {
        return FeatureSwitch.useSellPrice2() ? "product.sellPrice2" : "product.sellPrice";
    }

    /**
     * Inner join keeping products mapped to any of tagUids (a subquery or quoted list), with each
     * product's smallest tag order as productTagOrder.
     */
    private static String buildTagJoin(String tagUids) {
        return "INNER JOIN (SELECT productUid, MIN(productTagOrder) AS productTagOrder FROM producttagmapping WHERE productTagUid IN ("
                + tagUids + ") GROUP BY productUid) tagProductMapping ON product.uid=tagProductMapping.productUid ";
    }

    /**
     * Casts the active price to TEXT; buildProduct reads lowPrice and highPrice as strings.
     */
    private static String sellPriceText() {
        return "CAST(" + sellPriceColumn() + " AS TEXT)";
    }

    /**
     * Subquery form of newlyCondition for queries without a productcommonattribute alias: in
     * newly-filter modes it removes products whose isNewly is 5.
     */
    private static String newlyExclusion(int mode) {
        if (!SellingManager.isNewlyFilterMode(mode)) {
            return "";
        }
        return " AND product.uid NOT IN (SELECT productUid FROM productcommonattribute WHERE isNewly=5) ";
    }

    @Nullable
    private static String orderColumn() {
        // tagSortType is a string and must be non-null, since a switch on a null String throws: 1
        // attribute4, 2 pinyin alias, 3 price alias, 4 productTagOrder, which exists only where a
        // tag join selected it. Anything else returns null, meaning no order.
        String defaultOrder;
        switch (AppConfig.tagSortType) {
            case "1":
                defaultOrder = "LOWER(attribute4) asc";
                break;
            case "2":
                defaultOrder = "lp asc";
                break;
            case "3":
                defaultOrder = "ps asc";
                break;
            case "4":
                defaultOrder = "productTagOrder asc";
                break;
            default:
                defaultOrder = null;
                break;
        }
        return defaultOrder;
    }

    /**
     * Search SQL without exact matching, table filter or grouping by uid.
     */
    private String buildSimpleSql(String keyword, int searchType, String where, String orderByStr, int limit, int mode) {
        return buildSearchSqlDefault(false, keyword, searchType, where, orderByStr, limit, mode, true, 0L, false);
    }

    private String buildSimpleSqlWithGroup(String keyword, int searchType, String where, String orderByStr, int limit, int mode, boolean groupByUid) {
        return buildSearchSqlDefault(false, keyword, searchType, where, orderByStr, limit, mode, true, 0L, groupByUid);
    }

    private boolean isMaterialFilterType(int mode) {
        return mode == 14 || mode == 9 || mode == 3 || mode == 7;
    }

    /**
     * Forwards to buildSearchSql with grouping by uid off.
     */
    private String buildSearchSqlDefault(boolean weighingOnly, String keyword, int searchType, String where, String orderByStr, int limit, int mode, boolean allowGroup, long tableUid, boolean exactMatch) {
        return buildSearchSql(weighingOnly, keyword, searchType, where, orderByStr, limit, mode, allowGroup, tableUid, exactMatch, false);
    }

    /**
     * Null-aware comparison: null against null is no change, null on one side is a change,
     * otherwise compareTo ignores scale, so 2.0 and 2.00 are equal.
     */
    private boolean stockChanged(BigDecimal oldStock, BigDecimal newStock) {
        if (oldStock == null) {
            return newStock != null;
        }
        if (newStock == null) {
            return true;
        }
        return oldStock.compareTo(newStock) != 0;
    }

    public Cursor cursorByTag(long productTagUid) {
        return cursorByTag(productTagUid, false);
    }

    /**
     * Stock-check columns with stock taken from qtyTable; includeNewStock selects the newStock
     * column, and order weighing is off.
     */
    public String columnsFor(boolean includeNewStock, String qtyTable) {
        return productColumns(includeNewStock, false, qtyTable);
    }

    public Cursor cursorForCheck(Long planUid, Long participantUid, boolean withSummary, List<Long> categoryUids) {
        return cursorForCheck(planUid, participantUid, withSummary, categoryUids, false);
    }

    public Cursor cursorHidden() {
        return cursorNoBarcode(false);
    }

    public Cursor cursorByUidsDefault(List<Long> categoryUids, int limit) {
        return cursorByUidsSorted(categoryUids, limit, false);
    }

    public SdkProduct readDefault(Cursor cursor) {
        return readSdkProduct(cursor, true);
    }

    public Cursor cursorByUids(List<Long> categoryUids) {
        return cursorByUidsFlag(categoryUids, true);
    }

    public Cursor cursorByCategoryTag(SdkCategoryOption categoryOption) {
        return cursorByCategoryTag(categoryOption, false);
    }

    public Cursor cursorByUidsFlag(List<Long> categoryUids, boolean enable) {
        return cursorByCategoryIds(categoryUids, enable, false);
    }

    /**
     * Ungrouped form of cursorSearch.
     */
    public Cursor cursorSearchHidden(String keyword, boolean hideNoStock, int searchType, int mode, long tableUid, boolean showHidden, boolean weighingOnly, int limit) {
        return cursorSearch(keyword, hideNoStock, searchType, mode, tableUid, showHidden, weighingOnly, limit, false);
    }

    /**
     * Reloads the wrapped SdkProduct's stock from the table; zero when the uid is no longer
     * stored.
     */
    public void refreshStockProduct(Product product) {
        product.getSdkProduct().setStock(getStock(product.getSdkProduct().getUid()));
    }

    public List<SdkProduct> listSearchDefault(String keyword, int searchType, int limit, int mode) {
        return listSearch(keyword, false, searchType, limit, mode, true);
    }

    public void refreshStock(SdkProduct product) {
        product.setStock(getStock(product.getUid()));
    }

    public Cursor cursorSearchSimple(String keyword, int searchType, String where, int limit, int mode) {
        return cursorSearchFull(keyword, searchType, where, limit, mode, false);
    }

    public Cursor cursorSearchFull(String keyword, int searchType, String where, int limit, int mode, boolean exactMatch) {
        return queryCursor(keyword, searchType, where, limit, mode, exactMatch, false);
    }

    /**
     * Insert that also refreshes the product's images.
     */
    public void insertProductDefault(SdkProduct product, int searchType) {
        insertProduct(product, searchType, true);
    }

    public Cursor cursorCategorySearch(String keyword, int searchType, int mode) {
        return cursorCategorySearch(keyword, searchType, mode, false);
    }

    /**
     * Update by searchType that leaves stored images alone.
     */
    public void editProduct(SdkProduct product, int searchType) {
        updateProduct(product, searchType, false);
    }

    public long countAll(boolean includeMaterials) {
        return countAllWith(includeMaterials, false);
    }

    @Nullable
    public SdkProduct findByBarcode(String barcode) {
        return findByBarcode(barcode, false);
    }

    public long countAllWith(boolean includeMaterials, boolean includeCategory) {
        return countProducts(includeMaterials, includeCategory, true, true);
    }

    public long countInCategory(long categoryUid) {
        return countInCategory(categoryUid, true, true);
    }
}
