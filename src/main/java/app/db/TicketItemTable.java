/*
 * Stores order line items in the ticketitem table and rebuilds them as SdkTicketItem or
 * SdkTicketAddItem objects. createTable must run first, because it assigns the database handle
 * that every other method uses. Writers flatten an item into ContentValues, with prices and
 * quantities as decimal strings and nested objects as Gson JSON. Readers parse the same columns
 * back, reading the leading columns by position and later ones by name, so cursors without those
 * later columns still load. readTicketItem caches the parent ticket in a shared field across
 * consecutive rows, and the public search methods clear it when they finish; the remaining methods
 * compute what is left of a sale after refunds, trim batch costs, and update refund flags and
 * deposit quantities.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.AuxiliaryUnitQuantity;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductPackageOption;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketAddItemAttribute;
import cn.valririo.www.vo.SdkTicketCycleProduct;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketRelateDiscountCode;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemRemark;
import cn.valririo.www.vo.TicketItemStandardPackage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import logging.AppLog;
import app.order.tag.TagUtils;
import app.guider.GuiderConverter;
import cn.valririo.www.app.AppConfig;
import logger.AppLogger;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;

/*
 * 订单相关商品数据表
 */
public class TicketItemTable extends BaseTable {

    /**
     * Volatile, so a thread in the unlocked check of getInstance sees a fully constructed
     * instance.
     */
    private static volatile TicketItemTable instance;

    private TicketItemTable() {
        tableName = "ticketitem";
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second null check stops two threads that both passed the first check from each building an
     * instance.
     */
    public static TicketItemTable getInstance() {
        if (instance == null) {
            synchronized (TicketItemTable.class) {
                if (instance == null) {
                    instance = new TicketItemTable();
                }
            }
        }
        return instance;
    }

    /**
     * Assigned only in createTable, so calling any query, insert or update method before
     * createTable has run dereferences null.
     */
    private SQLiteDatabase db;
    /**
     * Cache of the parent ticket for the row currently being read. readTicketItem refetches it
     * only when the row's ticketUid differs, so a run of rows from one ticket costs one ticket
     * query. searchTicketItems and queryItemsForSale reset it to null so a later call never reuses
     * a stale ticket.
     */
    SdkTicket ticket = null;

    /**
     * Builds and runs the CREATE TABLE statement, adds the ticketUid index, and makes sure
     * relateDiscountCodes exists. Returns true whenever execSQL does not throw.
     */
    @Override
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        StringBuilder sb = new StringBuilder();
        // Column order matters: readTicketItem and searchAddItems read columns 1 to 33 by
        // position, so a new column must go after them, and any query fed to those readers must
        // start with the table's columns in this order. UNIQUE(uid) makes a second row with the
        // same uid a constraint conflict.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                .append("id INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(",userId INTEGER")
                .append(",name TEXT")
                .append(",buyPrice TEXT")
                .append(",sellPrice TEXT")
                .append(",customerPrice TEXT")
                .append(",quantity TEXT")
                .append(",discount TEXT")
                .append(",customerDiscount TEXT")
                .append(",isCustomerDiscount INTEGER")
                .append(",datetime TEXT")
                .append(",totalAmount TEXT")
                .append(",totalProfit TEXT")
                .append(",ticketUid INTEGER")
                .append(",productUid INTEGER")
                .append(",guiderUid INTEGER")
                .append(",promotionRuleUid INTEGER")
                .append(",uid INTEGER")
                .append(",productAttribute1 TEXT")
                .append(",productAttribute2 TEXT")
                .append(",remarks TEXT")
                .append(",tags TEXT")
                .append(",discountTypes TEXT")
                .append(",passProductCost TEXT")
                .append(",hasRefund INTEGER DEFAULT '0'")
                .append(",kitchenOrderItemUid INTEGER")
                .append(",guiders TEXT")
                .append(",taxFee DECIMAL(10,5) DEFAULT '0'")
                .append(",disableMergeAndSplit INT(2) DEFAULT '0'")
                .append(",discountDetails TEXT")
                .append(",promotionPassProductUid INT(19) DEFAULT 0")
                .append(",serviceFee DECIMAL(10,5) DEFAULT '0'")
                .append(",packageUid CHAR(256) DEFAULT NULL")
                .append(",saleGuiderList TEXT DEFAULT NULL")
                .append(",productionDate TEXT")
                .append(",shelfLife INTEGER")
                .append(",matchSceneMarketingRuleList TEXT DEFAULT NULL")
                .append(",ticketItemNextConsumptionReminder TEXT")
                .append(",productOrderItemId BIGINT(19) DEFAULT NULL")
                .append(",cycleProduct TEXT DEFAULT NULL")
                .append(",productSns TEXT DEFAULT NULL")
                .append(",productExtPrice TEXT DEFAULT NULL") // ProductExtPrice
                .append(",originalTicketItemUid INT(19) DEFAULT 0") // 原订单项 UId
                .append(",depositQuantity DECIMAL(10,5) DEFAULT '0'") // 寄存剩余数量
                .append(",batchCosts TEXT DEFAULT NULL")
                .append(",ticketItemNextConsumptionReminders TEXT DEFAULT NULL")
                .append(",productPackageOption VARCHAR DEFAULT NULL") // 套餐属性项
                .append(",isNewly SMALLINT(4) DEFAULT '0'") // 是否新品
                .append(",discountedSellPrice DECIMAL(10,5) DEFAULT NULL")
                .append(",sellAmount DECIMAL(10,5) DEFAULT NULL")
                .append(",cartId VARCHAR(127) DEFAULT 0")
                .append(",diningMode SMALLINT(4) DEFAULT 0")
                .append(",productTraceAbilityCodes TEXT DEFAULT NULL")
                .append(",groupUid BIGINT(19) DEFAULT NULL")
                .append(",groupBatchUid BIGINT(19) DEFAULT NULL")
                .append(",package TEXT DEFAULT NULL")
                .append(",isNoCode INT(2) DEFAULT 0")
                .append(",takeAwayNum DECIMAL(10,5) DEFAULT '0'")
                .append(",tagWeighLogSns TEXT DEFAULT NULL")
                .append(",rfidCardEpcs TEXT DEFAULT NULL") // rfid 数据
                .append(",giveReason TEXT") // 赠送原因
                .append(",cashierUid BIGINT(19) DEFAULT NULL") // 操作用户
                .append(",operateDiscountDatetime TEXT DEFAULT NULL") // 操作时间
                .append(",selfServiceOrderExtData TEXT") // 自助下单订单项扩展信息
                .append(",standardPackage VARCHAR(512)")
                .append(",auxiliaryUnitQuantity TEXT DEFAULT NULL")
                .append(",relateDiscountCodes TEXT DEFAULT NULL")
                .append(",UNIQUE(uid));");

        db.execSQL(sb.toString());
        // Backs the lookups by ticketUid in the search methods and the join on
        // ticketitem.ticketUid used by queryItemsForSale, queryDiscountRate and allocateDeposit.
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketitemTicketUidIdx` ON `ticketitem` (`ticketUid`);");
        // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so this call adds
        // relateDiscountCodes to a table that lacks it.
        DatabaseHelper.addColumn("ticketitem", "relateDiscountCodes", "TEXT", "NULL");
        return true;
    }

    @NonNull
    private SdkTicketItem readTicketItem(Cursor cursor) {
        // Positions follow the createTable order: 0 is the autoincrement id, then name, prices,
        // quantity and so on.
        long id = cursor.getLong(1);
        String name = cursor.getString(2);
        BigDecimal buyPrice = NumberUtil2.toBigDecimal(cursor.getString(3));
        BigDecimal sellPrice = NumberUtil2.toBigDecimal(cursor.getString(4));
        BigDecimal customerPrice = null;
        // customerPrice is written only when non-null, so a NULL column here means no customer
        // price and is kept as null rather than parsed.
        if (!cursor.isNull(5)) {
            customerPrice = NumberUtil2.toBigDecimal(cursor.getString(5));
        }
        BigDecimal quantity = NumberUtil2.toBigDecimal(cursor.getString(6));
        BigDecimal discount = NumberUtil2.toBigDecimal(cursor.getString(7));
        BigDecimal customerDiscount = null;
        // An empty string stored for customerDiscount is read as "no customer discount" and stays
        // null.
        if (!cursor.getString(8).equals("")) {
            customerDiscount = NumberUtil2.toBigDecimal(cursor.getString(8));
        }
        int isCustomerDiscount = cursor.getInt(9);
        String datetime = cursor.getString(10);
        BigDecimal totalAmount = NumberUtil2.toBigDecimal(cursor.getString(11));
        BigDecimal totalProfit = NumberUtil2.toBigDecimal(cursor.getString(12));
        long ticketUid = cursor.getLong(13);
        long productUid = cursor.getLong(14);
        // Position 15, the guiderUid column, is skipped; guiders are rebuilt from the JSON list at
        // position 26 instead.
        long promotionRuleUid = cursor.getLong(16);
        long uid = cursor.getLong(17);
        String productAttribute1 = cursor.getString(18);
        String productAttribute2 = cursor.getString(19);
        String remarks = cursor.getString(20);
        String tagsStr = cursor.getString(21);
        String discountTypes = cursor.getString(22);
        String passProductCostStr = cursor.getString(23);
        int hasRefund = cursor.getInt(24);
        long kitchenOrderItemUid = cursor.getLong(25);
        String guiders = cursor.getString(26);
        BigDecimal taxFee = NumberUtil2.toBigDecimal(cursor.getString(27));
        int disableAddCart = cursor.getInt(28);
        String discountDetailsStr = cursor.getString(29);
        long promotionPassProductUid = cursor.getLong(30);
        BigDecimal serviceFee = NumberUtil2.toBigDecimal(cursor.getString(31));
        String packageUid = cursor.getString(32);
        String saleGuiderList = cursor.getString(33);
        // getColumnIndex returns -1 when the cursor has no such column. Each optional column then
        // falls back to null, 0 or ZERO instead of failing.
        int productionDateIdx = cursor.getColumnIndex("productionDate");
        String productionDate = productionDateIdx > -1 ? cursor.getString(productionDateIdx) : null;
        int shelfLifeIdx = cursor.getColumnIndex("shelfLife");
        int shelfLife = shelfLifeIdx > -1 ? cursor.getInt(shelfLifeIdx) : 0;
        int matchSceneMarketingRuleListIdx = cursor.getColumnIndex("matchSceneMarketingRuleList");
        String matchSceneMarketingRuleList = matchSceneMarketingRuleListIdx > -1 ? cursor.getString(matchSceneMarketingRuleListIdx) : null;
        int productOrderItemIdIdx = cursor.getColumnIndex("productOrderItemId");
        long productOrderItemId = productOrderItemIdIdx > -1 ? cursor.getLong(productOrderItemIdIdx) : 0;
        int cycleProductIdx = cursor.getColumnIndex("cycleProduct");
        SdkTicketCycleProduct ticketCycleProduct = null;
        // Parsed only when the column exists and is not NULL; otherwise the cycle product stays
        // null.
        if (cycleProductIdx > -1 && !cursor.isNull(cycleProductIdx)) {
            String cycleProductStr = cursor.getString(cycleProductIdx);
            ticketCycleProduct = gson.fromJson(cycleProductStr, SdkTicketCycleProduct.class);
        }
        int productSnsIdx = cursor.getColumnIndex("productSns");
        String productSns = productSnsIdx > -1 ? cursor.getString(productSnsIdx) : null;
        int productExtPriceIdx = cursor.getColumnIndex("productExtPrice");
        String productExtPriceStr = productExtPriceIdx > -1 ? cursor.getString(productExtPriceIdx) : null;
        int originalTicketItemUidIdx = cursor.getColumnIndex("originalTicketItemUid");
        long originalTicketItemUid = originalTicketItemUidIdx > -1 ? cursor.getLong(originalTicketItemUidIdx) : 0;
        // Defaults to zero when the column is absent, so callers that subtract from it still get a
        // number.
        BigDecimal depositQuantity = BigDecimal.ZERO;
        int depositQuantityIdx = cursor.getColumnIndex("depositQuantity");
        if (depositQuantityIdx > -1) {
            depositQuantity = NumberUtil2.toBigDecimal(cursor.getString(depositQuantityIdx));
        }

        int batchCostsIdx = cursor.getColumnIndex("batchCosts");
        String batchCostsStr = batchCostsIdx > -1 ? cursor.getString(batchCostsIdx) : null;

        int productTraceAbilityCodesIdx = cursor.getColumnIndex("productTraceAbilityCodes");
        String productTraceAbilityCodesStr = productTraceAbilityCodesIdx > -1 ? cursor.getString(productTraceAbilityCodesIdx) : null;

        int productPackageOptionIdx = cursor.getColumnIndex("productPackageOption");
        String productPackageOptionStr = productPackageOptionIdx > -1 ? cursor.getString(productPackageOptionIdx) : null;

        // Refetches only when no ticket is cached or the row belongs to another ticket. If no
        // ticket matches, the cache becomes null and the item is built without a ticket.
        if (ticket == null || ticket.getUid() != ticketUid) {
            List<Ticket> tickets = TicketDao.getInstance().queryTickets("uid=?", new String[]{ticketUid + ""});
            ticket = CollectionUtil.isNotEmpty(tickets) ? tickets.get(0).getSdkTicket() : null;
        }

        SdkProduct sdkProduct = ProductDao2.getInstance().findOne("uid=?", new String[]{productUid + ""});
        if (sdkProduct == null) {
            sdkProduct = new SdkProduct(productUid);
            sdkProduct.setName(name);
            sdkProduct.setBuyPrice(buyPrice);
            sdkProduct.setSellPrice(sellPrice);
            sdkProduct.setCustomerPrice(customerPrice);
            sdkProduct.setIsCustomerDiscount(isCustomerDiscount);
            sdkProduct.setAttribute1(productAttribute1);
            sdkProduct.setAttribute2(productAttribute2);
            sdkProduct.setBarcode("");
            sdkProduct.setStock(BigDecimal.ZERO);
        }
        // The row's sell price overwrites the catalogue price even for a product that was found,
        // so the item keeps the price it was sold at; production date and shelf life come from the
        // row too.
        sdkProduct.setSellPrice(sellPrice);
        sdkProduct.setProductionDate(productionDate);
        sdkProduct.setShelfLife(shelfLife);

        Type type = new TypeToken<List<SdkGuider>>() {
        }.getType();
        // Guiders are stored as a JSON array of SdkGuider objects and parsed with a shared
        // TypeToken type.
        List<SdkGuider> guiderList = JsonUtil.getGson().fromJson(guiders, type);

        //促销活动
        PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
        SdkPromotionRule promotionRule = null;
        if (promotionRuleUid != 0) {
            ArrayList<SdkPromotionRule> rules = promotionRuleDao.query("uid=?",
                    new String[]{promotionRuleUid + ""});
            if (rules.size() > 0) {
                promotionRule = rules.get(0);
            } else {
                promotionRule = new SdkPromotionRule(0L);
            }
        }
        SdkTicketItem ticketItem = new SdkTicketItem(uid, ticket, guiderList, sdkProduct, promotionRule, name, buyPrice, sellPrice, customerPrice,
                quantity, discount, customerDiscount, totalAmount, totalProfit, isCustomerDiscount, productAttribute1, productAttribute2);
        ticketItem.setRemarks(remarks);

        Type attributesType = new TypeToken<ArrayList<SdkProductAttribute>>() {
        }.getType();
        ArrayList<SdkProductAttribute> tags = gson.fromJson(tagsStr,
                attributesType);

        // Each saved tag without an original attribute value is filled in. The code first takes
        // the value and package uid from the attribute table; if the attribute is not found, it
        // falls back to the tag's own current value.
        for (SdkProductAttribute tag : tags) {

            if (StringUtil.isEmpty(tag.getOriginalAttributeValue())) {
                ArrayList<SdkProductAttribute> attrTags = AttributeDao.getInstance().query("uid=?",
                        new String[]{tag.getUid() + ""});

                if (CollectionUtil.isNotEmpty(attrTags)) {
                    SdkProductAttribute attr = attrTags.get(0);
                    tag.setOriginalAttributeValue(attr.getOriginalAttributeValue());
                    tag.setPackageUid(attr.getPackageUid());
                    // Skips the fallback below, because the stored attribute already supplied the
                    // original value.
                    continue;
                }

                tag.setOriginalAttributeValue(tag.getAttributeValue());
            }
        }
        // The completed tags go through TagUtils.prepareAttributes before they are attached to the
        // item.
        ticketItem.setSdkProductAttributes(TagUtils.prepareAttributes(tags));
        // Only the stored value 1 counts as refunded; 0 or any other value reads as not refunded.
        ticketItem.setHasRefund(hasRefund == 1);

        // Left unset when the column is NULL or empty. Otherwise it is parsed as a JSON string
        // array, which is the form buildBaseValues writes.
        if (discountTypes != null && !discountTypes.equals("")) {
            Type disTypeType = new TypeToken<List<String>>() {
            }.getType();
            List<String> disTypeList = gson.fromJson(discountTypes, disTypeType);
            ticketItem.setDiscountTypes(disTypeList);
        }

        AppLog.log("passProductCostStr = " + passProductCostStr);
        // Gson returns null for a null or empty string, so an item without a pass-product cost
        // gets null here.
        SdkCustomerPassProductCost sdkCustomerPassProductCost = gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class);
        ticketItem.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
        ticketItem.setKitchenOrderItemUid(kitchenOrderItemUid);
        ticketItem.setTaxFee(taxFee);
        ticketItem.setServiceFee(serviceFee);
        ticketItem.setDisableMergeAndSplit(disableAddCart);
        // Discount details, sale guiders, scene marketing rules, serial numbers and extended price
        // below are each parsed only when their stored text is non-empty, so absent data leaves
        // the item's default in place.
        if (!TextUtils.isEmpty(discountDetailsStr)) {
            Type discountDetailsType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
            }.getType();
            List<SdkDiscountDetail> discountDetails = gson.fromJson(discountDetailsStr, discountDetailsType);
            ticketItem.setDiscountDetails(discountDetails);
        }
        ticketItem.setPromotionPassProductUid(promotionPassProductUid);
        ticketItem.setPackageUid(packageUid);
        if (StringUtil.isNotEmpty(saleGuiderList)) {
            Type saleGuidersType = new TypeToken<ArrayList<SdkSaleGuider>>() {
            }.getType();
            List<SdkSaleGuider> saleGuiderArrayList = gson.fromJson(saleGuiderList, saleGuidersType);
            ticketItem.setSdkSaleGuiders(saleGuiderArrayList);
        }
        ticketItem.setProductionDate(productionDate);
        ticketItem.setShelfLife(shelfLife);
        if (!TextUtils.isEmpty(matchSceneMarketingRuleList)) {
            Type matchSceneMarketingRuleListType = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
            }.getType();
            ArrayList<MatchSceneMarketingRule> matchSceneRuleList = gson.fromJson(matchSceneMarketingRuleList, matchSceneMarketingRuleListType);
            ticketItem.setMatchSceneMarketingRuleList(matchSceneRuleList);
        }
        ticketItem.setProductOrderItemId(productOrderItemId);
        ticketItem.setSdkTicketCycleProduct(ticketCycleProduct);
        if (StringUtil.isNotEmpty(productSns)) {
            Type snsListType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> productSnList = gson.fromJson(productSns, snsListType);
            ticketItem.setProductSns(productSnList);
        }
        if (!TextUtils.isEmpty(productExtPriceStr)) {
            ProductExtPrice productExtPrice = gson.fromJson(productExtPriceStr, ProductExtPrice.class);
            ticketItem.setProductExtPrice(productExtPrice);
        }
        // This reads the list form of the reminders column; the singular
        // ticketItemNextConsumptionReminder column that buildBaseValues also writes is not
        // restored here.
        int nextConsumptionRemindersIdx = cursor.getColumnIndex("ticketItemNextConsumptionReminders");
        if (nextConsumptionRemindersIdx > -1) {
            String remindersStr = cursor.getString(nextConsumptionRemindersIdx);
            Type ticketItemNextConsumptionReminderListType = new TypeToken<List<SdkNextConsumptionReminder>>() {
            }.getType();
            List<SdkNextConsumptionReminder> ticketItemNextConsumptionRemiders = gson.fromJson(remindersStr, ticketItemNextConsumptionReminderListType);
            ticketItem.setTicketItemNextConsumptionReminders(ticketItemNextConsumptionRemiders);
        }
        ticketItem.setOriginalTicketItemUid(originalTicketItemUid);
        ticketItem.setDepositQuantity(depositQuantity);
        // A NULL column leaves the batch costs unset. A stored "null" parses to null.
        if (batchCostsStr != null) {
            Type batchCostsType = new TypeToken<ArrayList<ProductBatchCost>>() {
            }.getType();
            ArrayList<ProductBatchCost> batchCosts = gson.fromJson(batchCostsStr, batchCostsType);
            ticketItem.setBatchCosts(batchCosts);
        }
        if (productPackageOptionStr != null) {
            SdkProductPackageOption productPackageOption = gson.fromJson(productPackageOptionStr, SdkProductPackageOption.class);
            ticketItem.setProductPackageOption(productPackageOption);
        }
        int isNewlyIdx = cursor.getColumnIndex("isNewly");
        // Missing column means not a new product (0).
        ticketItem.setIsNewlyProduct(isNewlyIdx > -1 ? cursor.getInt(isNewlyIdx) : 0);
        int discountedSellPriceIdx = cursor.getColumnIndex("discountedSellPrice");
        BigDecimal discountedSellPrice;
        // Uses the stored discounted unit price when present. Otherwise it derives one as
        // totalAmount / quantity at 5 decimals, rounded half up; for example 10 over 3 gives
        // 3.33333. A quantity of zero or below gives zero instead of dividing.
        if (discountedSellPriceIdx > -1 && !cursor.isNull(discountedSellPriceIdx)) {
            discountedSellPrice = NumberUtil2.toBigDecimal(cursor.getString(discountedSellPriceIdx));
        } else {
            // 兼容旧数据：由总金额和数量计算
            discountedSellPrice = quantity.compareTo(BigDecimal.ZERO) > 0 ? totalAmount.divide(quantity, 5, BigDecimal.ROUND_HALF_UP) : BigDecimal.ZERO;
        }
        ticketItem.setDiscountedSellPrice(discountedSellPrice);

        // sellAmount is set only from a non-NULL column, so the item keeps its default when none
        // was saved.
        int sellAmountIndex = cursor.getColumnIndex("sellAmount");
        if (sellAmountIndex > -1 && !cursor.isNull(sellAmountIndex)) {
            BigDecimal sellAmount = NumberUtil2.toBigDecimal(cursor.getString(sellAmountIndex));
            ticketItem.setSellAmount(sellAmount);
        }
        int cartIdIdx = cursor.getColumnIndex("cartId");
        if (cartIdIdx > -1) {
            String cartId = cursor.getString(cartIdIdx);
            ticketItem.setCartId(cartId);
        }
        int diningModeIdx = cursor.getColumnIndex("diningMode");
        if (diningModeIdx > -1) {
            int diningMode = cursor.getInt(diningModeIdx);
            ticketItem.setCaseProductDiningMode(diningMode);
        }
        if (productTraceAbilityCodesStr != null) {
            Type productTraceAbilityCodesType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> productTraceAbilityCodes = gson.fromJson(productTraceAbilityCodesStr, productTraceAbilityCodesType);
            ticketItem.setProductTraceAbilityCodes(productTraceAbilityCodes);
        }
        int groupUidIdx = cursor.getColumnIndex("groupUid");
        int groupBatchUidIdx = cursor.getColumnIndex("groupBatchUid");
        int packageIdx = cursor.getColumnIndex("package");
        // groupBatchUid and package are read whenever groupUid exists, so all three columns are
        // expected together. A NULL package leaves the package null, and a NULL group id reads as
        // 0 through getLong.
        if (groupUidIdx > -1) {
            long groupUid = cursor.getLong(groupUidIdx);
            long groupBatchUid = cursor.getLong(groupBatchUidIdx);
            String itemPackage = cursor.getString(packageIdx);
            TicketItemPackage ticketItemPackage = null;
            if (itemPackage != null) {
                ticketItemPackage = JsonUtil.getGson().fromJson(itemPackage, TicketItemPackage.class);
            }
            ticketItem.setGroupUId(groupUid);
            ticketItem.setGroupBatchUId(groupBatchUid);
            ticketItem.setTicketItemPackage(ticketItemPackage);
        }
        int isNoCodeIdx = cursor.getColumnIndex("isNoCode");
        if (isNoCodeIdx > -1) {
            ticketItem.setIsNoCode(cursor.getInt(isNoCodeIdx));
        }
        int takeAwayNumIdx = cursor.getColumnIndex("takeAwayNum");
        if (takeAwayNumIdx > -1) {
            ticketItem.setTakeAwayNum(NumberUtil2.toBigDecimal(cursor.getString(takeAwayNumIdx)));
        }
        int tagWeighLogSnsIdx = cursor.getColumnIndex("tagWeighLogSns");
        // Stored as a JSON string array; NULL or a missing column leaves the list unset.
        if (tagWeighLogSnsIdx != -1 && !cursor.isNull(tagWeighLogSnsIdx)) {
            String string = cursor.getString(tagWeighLogSnsIdx);
            Type gsonType = new TypeToken<List<String>>() {
            }.getType();
            List<String> tagWeighLogSns = JsonUtil.getGson().fromJson(string, gsonType);
            ticketItem.setTagWeighLogSns(tagWeighLogSns);
        }
        {
            // Parsed into SdkTicketRelateDiscountCode objects only when the column exists and
            // holds a value.
            int relateDiscountCodesIdx = cursor.getColumnIndex("relateDiscountCodes");
            if (relateDiscountCodesIdx != -1 && !cursor.isNull(relateDiscountCodesIdx)) {
                String string = cursor.getString(relateDiscountCodesIdx);
                Type gsonType = new TypeToken<List<SdkTicketRelateDiscountCode>>() {
                }.getType();
                List<SdkTicketRelateDiscountCode> relateDiscountCodes = gson.fromJson(string, gsonType);
                ticketItem.setRelateDiscountCodes(relateDiscountCodes);
            }
        }
        int rfidCardEpcsIdx = cursor.getColumnIndex("rfidCardEpcs");
        if (rfidCardEpcsIdx != -1 && !cursor.isNull(rfidCardEpcsIdx)) {
            String string = cursor.getString(rfidCardEpcsIdx);
            Type gsonType = new TypeToken<List<String>>() {
            }.getType();
            List<String> rfidCardEpcs = JsonUtil.getGson().fromJson(string, gsonType);
            ticketItem.setRfidCardEpcs(rfidCardEpcs);
        }
        int selfServiceOrderExtDataIdx = cursor.getColumnIndex("selfServiceOrderExtData");
        if (selfServiceOrderExtDataIdx != -1 && !cursor.isNull(selfServiceOrderExtDataIdx)) {
            String selfServiceOrderExtData = cursor.getString(selfServiceOrderExtDataIdx);
            ticketItem.setSelfServiceOrderExtData(selfServiceOrderExtData);
        }

        // Reads the standard package when the column exists; a NULL value sets it to null
        // explicitly, not left at its default.
        int standardPackageIdx = cursor.getColumnIndex("standardPackage");
        if (standardPackageIdx > -1) {
            String standardPackageStr = cursor.getString(standardPackageIdx);
            TicketItemStandardPackage standardPackage = null;
            if (standardPackageStr != null) {
                Gson gson = JsonUtil.getGson();
                standardPackage = gson.fromJson(standardPackageStr, TicketItemStandardPackage.class);
            }
            ticketItem.setTicketItemStandardPackage(standardPackage);
        }

        // Auxiliary unit quantity is restored from a single JSON object when present.
        int auxiliaryUnitQuantityIdx = cursor.getColumnIndex("auxiliaryUnitQuantity");
        if (auxiliaryUnitQuantityIdx != -1 && !cursor.isNull(auxiliaryUnitQuantityIdx)) {
            String auxiliaryUnitQuantityStr = cursor.getString(auxiliaryUnitQuantityIdx);
            AuxiliaryUnitQuantity auxiliaryUnitQuantity = JsonUtil.getGson().fromJson(auxiliaryUnitQuantityStr, AuxiliaryUnitQuantity.class);
            ticketItem.setAuxiliaryUnitQuantity(auxiliaryUnitQuantity);
        }
        return ticketItem;
    }

    @NonNull
    public ContentValues buildBaseValues(SdkTicketItem sdkTicketItem, BigDecimal discount) {
        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("name", sdkTicketItem.getName());
        values.put("buyPrice", NumberUtil2.toDbString(sdkTicketItem.getBuyPrice()));
        values.put("sellPrice", NumberUtil2.toDbString(sdkTicketItem.getSellPrice()));
        // Omitted when null, so the column stays NULL. readTicketItem maps that back to a null
        // customer price.
        if (sdkTicketItem.getCustomerPrice() != null) {
            values.put("customerPrice", NumberUtil2.toDbString(sdkTicketItem.getCustomerPrice()));
        }
        values.put("quantity", NumberUtil2.toDbString(sdkTicketItem.getQuantity()));
        values.put("discount", NumberUtil2.toDbString(discount));
        values.put("customerDiscount", NumberUtil2.toDbString(sdkTicketItem.getCustomerDiscount()));
        values.put("isCustomerDiscount", sdkTicketItem.getIsCustomerDiscount());
        // The item's datetime is copied from its ticket, not kept per item.
        values.put("datetime", sdkTicketItem.getSdkTicket().getDatetime());
        values.put("totalAmount", NumberUtil2.toDbString(sdkTicketItem.getTotalAmount()));
        values.put("totalProfit", NumberUtil2.toDbString(sdkTicketItem.getTotalProfit()));

        values.put("ticketUid", sdkTicketItem.getSdkTicket().getUid());
        values.put("productUid", sdkTicketItem.getSdkProduct().getUid());
        // A missing promotion rule is stored as 0, which readTicketItem reads back as "no rule".
        if (sdkTicketItem.getSdkPromotionRule() != null) {
            values.put("promotionRuleUid", sdkTicketItem.getSdkPromotionRule().getUid());
        } else {
            values.put("promotionRuleUid", 0);
        }
        values.put("uid", sdkTicketItem.getUid());
        values.put("productAttribute1", sdkTicketItem.getProductAttribute1());
        values.put("productAttribute2", sdkTicketItem.getProductAttribute2());
        values.put("remarks", sdkTicketItem.getRemarks());
        //标签
        List<SdkProductAttribute> sdkProductAttributes = sdkTicketItem.getSdkProductAttributes();
        // A null tag list is stored as "[]" so the reader always gets a JSON array to walk.
        values.put("tags", sdkProductAttributes == null ? "[]" : gson.toJson(sdkProductAttributes));

        // Gson.toJson(null) yields the text "null", which Gson parses back to null. Fields written
        // unconditionally like this one therefore round-trip to null instead of failing.
        values.put("discountTypes", gson.toJson(sdkTicketItem.getDiscountTypes()));
        if (sdkTicketItem.getSdkCustomerPassProductCost() != null) {
            values.put("passProductCost", gson.toJson(sdkTicketItem.getSdkCustomerPassProductCost()));
        }

        // The refund flag is stored as "1" or "0", which is the same encoding markRefunded uses.
        values.put("hasRefund", sdkTicketItem.isHasRefund() ? "1" : "0");

        values.put("kitchenOrderItemUid", sdkTicketItem.getKitchenOrderItemUid());

        values.put("guiders", JsonUtil.getGson().toJson(sdkTicketItem.getSdkGuiders()));
        values.put("taxFee", NumberUtil2.toDbString(sdkTicketItem.getTaxFee()));
        values.put("serviceFee", NumberUtil2.toDbString(sdkTicketItem.getServiceFee()));
        values.put("disableMergeAndSplit", sdkTicketItem.getDisableMergeAndSplit());

        values.put("discountDetails", gson.toJson(sdkTicketItem.getDiscountDetails()));
        values.put("promotionPassProductUid", sdkTicketItem.getPromotionPassProductUid());
        values.put("packageUid", sdkTicketItem.getPackageUid());
        String saleGuiderListJsonStr = gson.toJson(sdkTicketItem.getSdkSaleGuiders());
        // Logs the serialized sale-guider list with the item uid before it is stored, so
        // commission data can be traced.
        AppLog.log("manual commission trace [TableTicketItem#getBaseValues] ticketItemUid="
                + sdkTicketItem.getUid()
                + ", saleGuiderList=" + saleGuiderListJsonStr);
        values.put("saleGuiderList", saleGuiderListJsonStr);
        values.put("productionDate", sdkTicketItem.getProductionDate());
        values.put("shelfLife", sdkTicketItem.getShelfLife());
        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = sdkTicketItem.getMatchSceneMarketingRuleList();
        // Scene rules, the single reminder, cycle product, serial numbers, extended price and
        // batch costs are written only when present. An update built from these values therefore
        // leaves any earlier stored value in those columns unchanged.
        if (CollectionUtil.isNotEmpty(matchSceneMarketingRuleList)) {
            values.put("matchSceneMarketingRuleList", gson.toJson(matchSceneMarketingRuleList));
        }
        SdkNextConsumptionReminder ticketItemNextConsumptionReminder = sdkTicketItem.getTicketItemNextConsumptionReminder();
        if (ticketItemNextConsumptionReminder != null) {
            values.put("ticketItemNextConsumptionReminder", gson.toJson(ticketItemNextConsumptionReminder));
        }
        values.put("productOrderItemId", sdkTicketItem.getProductOrderItemId());
        SdkTicketCycleProduct ticketCycleProduct = sdkTicketItem.getSdkTicketCycleProduct();
        if (ticketCycleProduct != null) {
            values.put("cycleProduct", gson.toJson(ticketCycleProduct));
        }
        if (CollectionUtil.isNotEmpty(sdkTicketItem.getProductSns())) {
            values.put("productSns", gson.toJson(sdkTicketItem.getProductSns()));
        }
        if (sdkTicketItem.getProductExtPrice() != null) {
            values.put("productExtPrice", gson.toJson(sdkTicketItem.getProductExtPrice()));
        }
        values.put("originalTicketItemUid", sdkTicketItem.getOriginalTicketItemUid());
        values.put("depositQuantity", NumberUtil2.toDbString(sdkTicketItem.getDepositQuantity()));
        if (CollectionUtil.isNotEmpty(sdkTicketItem.getBatchCosts())) {
            values.put("batchCosts", gson.toJson(sdkTicketItem.getBatchCosts()));
        }
        // Always written, so a null list is stored as "null" and a later update clears any earlier
        // value.
        values.put("ticketItemNextConsumptionReminders", gson.toJson(sdkTicketItem.getTicketItemNextConsumptionReminders()));
        if (sdkTicketItem.getProductPackageOption() != null) {
            // 保存选项数据的副本
            SdkProductPackageOption copy = sdkTicketItem.getProductPackageOption().copy();
            values.put("productPackageOption", gson.toJson(copy));
        }
        values.put("isNewly", sdkTicketItem.getIsNewlyProduct());
        // Written unconditionally, which keeps readTicketItem from falling back to totalAmount /
        // quantity for rows saved by this method.
        values.put("discountedSellPrice", NumberUtil2.toDbString(sdkTicketItem.getDiscountedSellPrice()));
        BigDecimal sellAmount = sdkTicketItem.getSellAmount();
        if (sellAmount != null) {
            values.put("sellAmount", NumberUtil2.toDbString(sellAmount));
        }
        // Cart id and dining mode are stored as given; a null cart id puts NULL, not the column's
        // default of 0.
        values.put("cartId", sdkTicketItem.getCartId());
        values.put("diningMode", sdkTicketItem.getCaseProductDiningMode());
        if (CollectionUtil.isNotEmpty(sdkTicketItem.getProductTraceAbilityCodes())) {
            values.put("productTraceAbilityCodes", gson.toJson(sdkTicketItem.getProductTraceAbilityCodes()));
        }
        values.put("groupUid", sdkTicketItem.getGroupUId());
        values.put("groupBatchUid", sdkTicketItem.getGroupBatchUId());
        // The package, standard package and auxiliary quantity columns hold JSON; a null object
        // becomes the text "null", which the readers parse back to null.
        values.put("package", gson.toJson(sdkTicketItem.getTicketItemPackage()));
        values.put("isNoCode", sdkTicketItem.getIsNoCode());
        values.put("takeAwayNum", NumberUtil2.toDbString(sdkTicketItem.getTakeAwayNum()));
        values.put("tagWeighLogSns", gson.toJson(sdkTicketItem.getTagWeighLogSns()));
        values.put("relateDiscountCodes", gson.toJson(sdkTicketItem.getRelateDiscountCodes()));
        values.put("rfidCardEpcs", gson.toJson(sdkTicketItem.getRfidCardEpcs()));
        values.put("giveReason", sdkTicketItem.getGiveReason());
        values.put("cashierUid", sdkTicketItem.getCashierUid());
        // The operation time is written only when non-empty, so an empty string never replaces a
        // stored time.
        if (!StringUtil.isEmpty(sdkTicketItem.getOperateDiscountDatetime())) {
            values.put("operateDiscountDatetime", sdkTicketItem.getOperateDiscountDatetime());
        }
        values.put("selfServiceOrderExtData", sdkTicketItem.getSelfServiceOrderExtData());
        values.put("standardPackage", gson.toJson(sdkTicketItem.getTicketItemStandardPackage()));
        values.put("auxiliaryUnitQuantity", gson.toJson(sdkTicketItem.getAuxiliaryUnitQuantity()));
        return values;
    }

    /**
     * Instance field initialized when the singleton is constructed; it is shared by every
     * serialize and parse call in this class.
     */
    private Gson gson = JsonUtil.getGson();

    /**
     * Inserts one row per add-item for the given ticket, with the ticket uid and datetime supplied
     * by the caller instead of taken from the item. A null or empty list inserts nothing.
     * Synchronized with the other methods that touch the shared state.
     */
    public synchronized void insertAddItems(List<SdkTicketAddItem> ticketAddItems, long ticketUid, String datetime) {
        if (CollectionUtil.isNotEmpty(ticketAddItems)) {

            for (SdkTicketAddItem sdkAddItem : ticketAddItems) {
                BigDecimal discount = sdkAddItem.getDiscount();
                if (discount == null) {
                    // Items without a discount get NumberUtil2.DEFAULT_DISCOUNT, so the discount
                    // column is never written from null.
                    discount = NumberUtil2.DEFAULT_DISCOUNT;
                }
                ContentValues values = buildAddItemValues(sdkAddItem, ticketUid, datetime, discount);
                db.insert(tableName, null, values);
            }
        }
    }

    /**
     * Builds the column values for an add-item. Unlike buildBaseValues, it takes ticket uid and
     * datetime as arguments, generates a fresh row uid, reads remarks and operator data from the
     * item's remark object, and modifies the item's attribute objects in place before serializing
     * them.
     */
    private ContentValues buildAddItemValues(SdkTicketAddItem ticketItemAdd, long ticketUid, String datetime, BigDecimal discount) {
        ContentValues values = new ContentValues();
        values.put("userId", 0);

        values.put("name", ticketItemAdd.getName());
        values.put("buyPrice", NumberUtil2.toDbString(ticketItemAdd.getBuyPrice()));
        values.put("sellPrice", NumberUtil2.toDbString(ticketItemAdd.getSellPrice()));
        if (ticketItemAdd.getCustomerPrice() != null) {
            values.put("customerPrice", NumberUtil2.toDbString(ticketItemAdd.getCustomerPrice()));
        }
        values.put("quantity", NumberUtil2.toDbString(ticketItemAdd.getQuantity()));
        values.put("discount", NumberUtil2.toDbString(discount));
        values.put("customerDiscount", NumberUtil2.toDbString(ticketItemAdd.getCustomerDiscount()));
        values.put("isCustomerDiscount", ticketItemAdd.getIsCustomerDiscount());
        values.put("datetime", datetime);
        values.put("totalAmount", NumberUtil2.toDbString(ticketItemAdd.getTotalAmount()));
        values.put("totalProfit", NumberUtil2.toDbString(ticketItemAdd.getTotalProfit()));

        values.put("ticketUid", ticketUid);
        values.put("productUid", ticketItemAdd.getProductUid());
        values.put("promotionRuleUid", ticketItemAdd.getPromotionRuleUid());
        // Each call generates a new uid, so building values twice for the same add-item produces
        // two distinct rows.
        values.put("uid", NumberUtil2.generateUid());

        values.put("productAttribute1", ticketItemAdd.getProductAttribute1());
        values.put("productAttribute2", ticketItemAdd.getProductAttribute2());
        if (ticketItemAdd.getRemark() != null) {
            values.put("remarks", ticketItemAdd.getRemark().getRemark());
        }

        //标签
        if (CollectionUtil.isEmpty(ticketItemAdd.getTicketItemAttributes())) {
            values.put("tags", "[]");
        } else {
            for (SdkTicketAddItemAttribute ticketAddItemAttribute : ticketItemAdd.getTicketItemAttributes()) {
                // Copies the product attribute uid into uid, so the stored tag JSON carries the
                // uid that readTicketItem uses to look up the attribute table.
                ticketAddItemAttribute.setUid(ticketAddItemAttribute.getProductAttributeUid());

                // Above 1, the attribute quantity is treated as a total over all units and is
                // divided by the item quantity. For example, attribute quantity 6 with item
                // quantity 3 gives selectedQty 2. At 1 or below, the value is truncated to int, so
                // 1 gives 1 and 0.5 gives 0.
                if (ticketAddItemAttribute.getQuantity() != null) {
                    if (ticketAddItemAttribute.getQuantity().compareTo(BigDecimal.ONE) > 0) {
                        ticketAddItemAttribute.setSelectedQty(
                                NumberUtil2.divide(ticketAddItemAttribute.getQuantity(), ticketItemAdd.getQuantity()).intValue()
                        );
                    } else {
                        ticketAddItemAttribute.setSelectedQty(ticketAddItemAttribute.getQuantity().intValue());
                    }
                } else {
                    // A missing attribute quantity defaults to one unit, selected once.
                    ticketAddItemAttribute.setQuantity(BigDecimal.ONE);
                    ticketAddItemAttribute.setSelectedQty(BigDecimal.ONE.intValue());
                }
            }
            values.put("tags", gson.toJson(ticketItemAdd.getTicketItemAttributes()));
        }

        values.put("discountTypes", gson.toJson(ticketItemAdd.getDiscountTypes()));

        // New add-item rows always start as not refunded.
        values.put("hasRefund", 0);

        values.put("discountDetails", gson.toJson(ticketItemAdd.getDiscountDetails()));

        values.put("promotionPassProductUid", ticketItemAdd.getPromotionPassProductUid());
        values.put("packageUid", ticketItemAdd.getPackageUid());
        String saleGuiderListJsonStr = gson.toJson(ticketItemAdd.getSdkSaleGuiders());
        AppLog.log("manual commission trace [TableTicketItem#getValues] ticketUid="
                + ticketUid + ", productUid=" + ticketItemAdd.getProductUid() + ", saleGuiderList="
                + saleGuiderListJsonStr);
        values.put("saleGuiderList", saleGuiderListJsonStr);
        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = ticketItemAdd.getMatchSceneMarketingRuleList();
        if (CollectionUtil.isNotEmpty(matchSceneMarketingRuleList)) {
            values.put("matchSceneMarketingRuleList", gson.toJson(matchSceneMarketingRuleList));
        }
        SdkNextConsumptionReminder ticketItemNextConsumptionReminder = ticketItemAdd.getTicketItemNextConsumptionReminder();
        if (ticketItemNextConsumptionReminder != null) {
            values.put("ticketItemNextConsumptionReminder", gson.toJson(ticketItemNextConsumptionReminder));
        }
        values.put("productOrderItemId", ticketItemAdd.getProductOrderItemId());
        SdkTicketCycleProduct ticketCycleProduct = ticketItemAdd.getSdkTicketCycleProduct();
        if (ticketCycleProduct != null) {
            values.put("cycleProduct", gson.toJson(ticketCycleProduct));
        }
        if (CollectionUtil.isNotEmpty(ticketItemAdd.getProductSns())) {
            values.put("productSns", gson.toJson(ticketItemAdd.getProductSns()));
        }
        if (CollectionUtil.isNotEmpty(ticketItemAdd.getBatchCosts())) {
            values.put("batchCosts", gson.toJson(ticketItemAdd.getBatchCosts()));
        }
        values.put("ticketItemNextConsumptionReminders", gson.toJson(ticketItemAdd.getTicketItemNextConsumptionReminders()));
        values.put("isNewly", ticketItemAdd.getIsNewlyProduct());
        BigDecimal sellAmount = ticketItemAdd.getSellAmount();
        if (sellAmount != null) {
            values.put("sellAmount", NumberUtil2.toDbString(sellAmount));
        }
        values.put("kitchenOrderItemUid", ticketItemAdd.getKitchenOrderItemUid());
        values.put("originalTicketItemUid", ticketItemAdd.getOriginalTicketItemUid());
        if (CollectionUtil.isNotEmpty(ticketItemAdd.getRfidCardEpcs())) {
            values.put("rfidCardEpcs", gson.toJson(ticketItemAdd.getRfidCardEpcs()));
        }
        if (CollectionUtil.isNotEmpty(ticketItemAdd.getRelateDiscountCodes())) {
            values.put("relateDiscountCodes", gson.toJson(ticketItemAdd.getRelateDiscountCodes()));
        }
        // Give reason and cashier come from the remark object. The operation time is written only
        // when set, so a missing time leaves the column NULL.
        if (ticketItemAdd.getRemark() != null) {
            values.put("giveReason", ticketItemAdd.getRemark().getGiveReason());
            values.put("cashierUid", ticketItemAdd.getRemark().getCashierUid());
            if (ticketItemAdd.getRemark().getOperateDiscountDatetime() != null) {
                values.put("operateDiscountDatetime", ticketItemAdd.getRemark().getOperateDiscountDatetime());
            }
        }
        values.put("selfServiceOrderExtData", ticketItemAdd.getSelfServiceOrderExtData());
        values.put("auxiliaryUnitQuantity", gson.toJson(ticketItemAdd.getAuxiliaryUnitQuantity()));
        // A combo group is converted to a TicketItemPackage; its promotion combo group uid and
        // batch uid also fill groupUid and groupBatchUid, which readers use to group the rows.
        if (ticketItemAdd.getItemComboGroup() != null) {
            TicketItemPackage itemPackage = ticketItemAdd.getItemComboGroup().ticketItemComboGroup2TicketItemPackage();
            values.put("package", gson.toJson(itemPackage));
            values.put("groupUid", itemPackage.getPromotionComboGroupUId());
            values.put("groupBatchUid", itemPackage.getGroupBatchUId());
        }
        return values;
    }

    /**
     * Inserts each sale item and returns false if any insert failed. A failure does not stop the
     * loop, so the items after it are still attempted and earlier inserts are kept. A null or
     * empty list returns true.
     */
    public synchronized boolean insertTicketItems(List<SdkTicketItem> ticketItems) {
        boolean isSuccess = true;
        if (CollectionUtil.isNotEmpty(ticketItems)) {
            for (SdkTicketItem ticketItem : ticketItems) {
                BigDecimal discount = ticketItem.getDiscount();
                if (discount == null) {
                    discount = NumberUtil2.DEFAULT_DISCOUNT;
                }
                ContentValues values = buildBaseValues(ticketItem, discount);
                long insertId = -1;
                try {
                    // With CONFLICT_NONE, a row whose uid already exists violates UNIQUE(uid). It
                    // is either thrown as SQLException and logged, or returned as -1; both paths
                    // leave insertId at -1.
                    insertId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_NONE);
                } catch (SQLException e) {
                    AppLogger.getInstance().logError("TicketItem 插入异常：", e);
                }
                // Each failed row is logged with its uid and marks the whole batch unsuccessful.
                if (insertId == -1) {
                    isSuccess = false;
                    AppLogger.getInstance().logError("TicketItem 插入异常：", insertId, "--uid:", ticketItem.getUid());
                }
            }
        }
        return isSuccess;
    }

    /**
     * Queries rows with the given where clause and arguments and rebuilds each as an
     * SdkTicketAddItem, the reverse of buildAddItemValues. Tags, guiders and remark data are
     * reshaped into add-item form. It does not touch the ticket cache or the product table.
     */
    public synchronized List<SdkTicketAddItem> searchAddItems(String sql, String[] params) {
        List<SdkTicketAddItem> sdkTicketAddItems = new LinkedList<>();
        // A null column list returns every column in table order, which keeps the positional reads
        // below aligned with createTable.
        Cursor cursor = db.query(tableName, null, sql, params, null, null, null);
        AppLog.log("searchAddDatas cursor = " + cursor);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ProductDao2 productDao2 = ProductDao2.getInstance();

                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(1);
                    String name = cursor.getString(2);
                    BigDecimal buyPrice = NumberUtil2.toBigDecimal(cursor.getString(3));
                    BigDecimal sellPrice = NumberUtil2.toBigDecimal(cursor.getString(4));
                    BigDecimal customerPrice = null;
                    if (!cursor.isNull(5)) {
                        customerPrice = NumberUtil2.toBigDecimal(cursor.getString(5));
                    }
                    BigDecimal quantity = NumberUtil2.toBigDecimal(cursor.getString(6));
                    BigDecimal discount = NumberUtil2.toBigDecimal(cursor.getString(7));
                    BigDecimal customerDiscount = null;
                    // An empty customerDiscount string keeps the value null.
                    if (!cursor.getString(8).equals("")) {
                        customerDiscount = NumberUtil2.toBigDecimal(cursor.getString(8));
                    }
                    int isCustomerDiscount = cursor.getInt(9);
                    String datetime = cursor.getString(10);
                    BigDecimal totalAmount = NumberUtil2.toBigDecimal(cursor.getString(11));
                    BigDecimal totalProfit = NumberUtil2.toBigDecimal(cursor.getString(12));
                    long ticketUid = cursor.getLong(13);
                    long productUid = cursor.getLong(14);
                    long promotionRuleUid = cursor.getLong(16);
                    long uid = cursor.getLong(17);
                    String productAttribute1 = cursor.getString(18);
                    String productAttribute2 = cursor.getString(19);
                    String remarks = cursor.getString(20);
                    String attributeStr = cursor.getString(21);
                    String discountTypes = cursor.getString(22);
                    String passProductCostStr = cursor.getString(23);
                    String guiders = cursor.getString(26);
                    NumberUtil2.toBigDecimal(cursor.getString(27));
                    String discountDetailsStr = cursor.getString(29);
                    long promotionPassProductUid = cursor.getLong(30);
                    NumberUtil2.toBigDecimal(cursor.getString(31));
                    String packageUid = cursor.getString(32);
                    String saleGuiderList = cursor.getString(33);
                    int matchSceneMarketingRuleListIdx = cursor.getColumnIndex("matchSceneMarketingRuleList");
                    String matchSceneMarketingRuleList = matchSceneMarketingRuleListIdx > -1 ? cursor.getString(matchSceneMarketingRuleListIdx) : null;
                    // Restores the singular reminder object, parsed only when the text is
                    // non-empty; the list form is read further down.
                    int ticketItemNextConsumptionReminderIdx = cursor.getColumnIndex("ticketItemNextConsumptionReminder");
                    SdkNextConsumptionReminder ticketItemNextConsumptionReminder = null;
                    if (ticketItemNextConsumptionReminderIdx > -1) {
                        String ticketItemNextConsumptionReminderStr = cursor.getString(ticketItemNextConsumptionReminderIdx);
                        if (!TextUtils.isEmpty(ticketItemNextConsumptionReminderStr)) {
                            Type ticketItemNextConsumptionReminderType = new TypeToken<SdkNextConsumptionReminder>() {
                            }.getType();
                            ticketItemNextConsumptionReminder = gson.fromJson(ticketItemNextConsumptionReminderStr, ticketItemNextConsumptionReminderType);
                        }
                    }
                    int productOrderItemIdIdx = cursor.getColumnIndex("productOrderItemId");
                    long productOrderItemId = productOrderItemIdIdx > -1 ? cursor.getLong(productOrderItemIdIdx) : 0;
                    int cycleProductIdx = cursor.getColumnIndex("cycleProduct");
                    SdkTicketCycleProduct ticketCycleProduct = null;
                    if (cycleProductIdx > -1 && !cursor.isNull(cycleProductIdx)) {
                        String cycleProductStr = cursor.getString(cycleProductIdx);
                        ticketCycleProduct = gson.fromJson(cycleProductStr, SdkTicketCycleProduct.class);
                    }
                    int productSnsIdx = cursor.getColumnIndex("productSns");
                    String productSns = productSnsIdx > -1 ? cursor.getString(productSnsIdx) : null;
                    int batchCostsIdx = cursor.getColumnIndex("batchCosts");
                    String batchCostsStr = batchCostsIdx > -1 ? cursor.getString(batchCostsIdx) : null;
                    int productTraceAbilityCodesIdx = cursor.getColumnIndex("productTraceAbilityCodes");
                    String productTraceAbilityCodesStr = productTraceAbilityCodesIdx > -1 ? cursor.getString(productTraceAbilityCodesIdx) : null;
                    int giveReasonIdx = cursor.getColumnIndex("giveReason");
                    String giveReason = giveReasonIdx > -1 ? cursor.getString(giveReasonIdx) : null;
                    int cashierUidIdx = cursor.getColumnIndex("cashierUid");
                    // cashierUid stays null when the column is missing or NULL, so the remark does
                    // not end up with a cashier uid of 0.
                    Long cashierUid = cashierUidIdx > -1 && !cursor.isNull(cashierUidIdx) ? cursor.getLong(cashierUidIdx) : null;
                    int operateDiscountDatetimeIdx = cursor.getColumnIndex("operateDiscountDatetime");
                    String operateDiscountDatetime = operateDiscountDatetimeIdx > -1 && !cursor.isNull(operateDiscountDatetimeIdx) ? cursor.getString(operateDiscountDatetimeIdx) : null;

                    List<SdkTicketAddItemAttribute> tags = null;
                    List<String> discountTypeList = null;
                    SdkCustomerPassProductCost sdkCustomerPassProductCost = null;
                    // Stored tags are SdkProductAttribute JSON. Each one is turned into an
                    // add-item attribute keeping group, name, value and the attribute's uid as
                    // productAttributeUid, which mirrors how buildAddItemValues copies
                    // productAttributeUid into uid.
                    if (attributeStr != null && !attributeStr.equals("")) {
                        List<SdkProductAttribute> attributeList = gson.fromJson(attributeStr,
                                new TypeToken<List<SdkProductAttribute>>() {
                                }.getType()
                        );
                        tags = new ArrayList<>();
                        for (SdkProductAttribute productAttribute : attributeList) {
                            SdkTicketAddItemAttribute ticketItemAttribute = new SdkTicketAddItemAttribute();
                            ticketItemAttribute.setAttributeGroup(productAttribute.getAttributeGroup());
                            ticketItemAttribute.setAttributeName(productAttribute.getAttributeName());
                            ticketItemAttribute.setAttributeValue(productAttribute.getAttributeValue());
                            ticketItemAttribute.setProductAttributeUid(productAttribute.getUid());

                            tags.add(ticketItemAttribute);
                        }
                    }

                    if (discountTypes != null && !discountTypes.equals("")) {
                        discountTypeList = gson.fromJson(discountTypes, new TypeToken<List<String>>() {
                        }.getType());
                    }

                    // A pass-product cost whose use time is 0 is dropped to null, so only a cost
                    // with a use time is carried onto the add-item.
                    if (passProductCostStr != null && !passProductCostStr.equals("")) {
                        sdkCustomerPassProductCost = gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class);
                        if (sdkCustomerPassProductCost != null) {
                            if (sdkCustomerPassProductCost.getUseTime() == 0) {
                                sdkCustomerPassProductCost = null;
                            }
                        }
                    }

                    Type type = new TypeToken<List<SdkGuider>>() {
                    }.getType();
                    List<SdkGuider> guiderList = JsonUtil.getGson().fromJson(guiders, type);
                    //过滤掉 uid 为 0 的导购
                    if (CollectionUtil.isNotEmpty(guiderList)) {
                        for (int i = 0; i < guiderList.size(); i++) {
                            if (guiderList.get(i).getUid() == 0) {
                                guiderList.remove(i);
                                i--;
                            }
                        }
                    }
                    // Stays null when no guider is left after filtering, rather than becoming an
                    // empty array.
                    Long[] guiderUidList = null;
                    if (CollectionUtil.isNotEmpty(guiderList)) {
                        guiderUidList = new Long[guiderList.size()];
                        for (int i = 0; i < guiderList.size(); i++) {
                            SdkGuider guider = guiderList.get(i);
                            guiderUidList[i] = guider.getUid();
                        }
                    }

                    SdkTicketAddItem sdkAddItem = new SdkTicketAddItem();
                    sdkAddItem.setBuyPrice(buyPrice);
                    sdkAddItem.setCustomerDiscount(customerDiscount);
                    sdkAddItem.setCustomerPrice(customerPrice);
                    sdkAddItem.setDiscount(discount);
                    sdkAddItem.setIsCustomerDiscount(isCustomerDiscount);
                    sdkAddItem.setName(name);
                    sdkAddItem.setProductAttribute1(productAttribute1);
                    sdkAddItem.setProductAttribute2(productAttribute2);
                    sdkAddItem.setProductUid(productUid);
                    sdkAddItem.setPromotionRuleUid(promotionRuleUid);
                    sdkAddItem.setQuantity(quantity);
                    sdkAddItem.setSdkcustomerPassProductCost(sdkCustomerPassProductCost);
                    sdkAddItem.setSellPrice(sellPrice);
                    sdkAddItem.setTicketItemAttributes(tags);
                    sdkAddItem.setTotalAmount(totalAmount);
                    sdkAddItem.setTotalProfit(totalProfit);
                    sdkAddItem.setGuiderUidList(guiderUidList);
                    sdkAddItem.setPackageUid(packageUid);
                    // Stored sale guiders take priority. If none were saved, the remaining plain
                    // guiders are converted to sale guiders so commission data is still present.
                    if (StringUtil.isNotEmpty(saleGuiderList)) {
                        List<SdkSaleGuider> saleGuiderArrayList = gson.fromJson(saleGuiderList, new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType());
                        sdkAddItem.setSdkSaleGuiders(saleGuiderArrayList);
                    } else if (CollectionUtil.isNotEmpty(guiderList)) {
                        sdkAddItem.setSdkSaleGuiders(GuiderConverter.toSaleGuiders(guiderList));
                    }
                    if (!TextUtils.isEmpty(discountDetailsStr)) {
                        Type discountDetailsType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
                        }.getType();
                        List<SdkDiscountDetail> discountDetails = gson.fromJson(discountDetailsStr, discountDetailsType);
                        sdkAddItem.setDiscountDetails(discountDetails);
                    }
                    sdkAddItem.setPromotionPassProductUid(promotionPassProductUid);
                    if (!TextUtils.isEmpty(matchSceneMarketingRuleList)) {
                        Type matchSceneMarketingRuleListType = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                        }.getType();
                        ArrayList<MatchSceneMarketingRule> matchSceneRuleList = gson.fromJson(matchSceneMarketingRuleList, matchSceneMarketingRuleListType);
                        sdkAddItem.setMatchSceneMarketingRuleList(matchSceneRuleList);
                    }
                    // A remark object is always attached, even when remark text, give reason and
                    // operation time are all empty, so buildAddItemValues always finds one when
                    // the item is written again.
                    TicketItemRemark remark = new TicketItemRemark();
                    if (!TextUtils.isEmpty(remarks)) {
                        remark.setRemark(remarks);
                    }
                    if (!TextUtils.isEmpty(giveReason)) {
                        remark.setGiveReason(giveReason);
                    }
                    remark.setCashierUid(cashierUid);
                    if (operateDiscountDatetime != null) {
                        remark.setOperateDiscountDatetime(operateDiscountDatetime);
                    }
                    sdkAddItem.setRemark(remark);
                    sdkAddItem.setTicketItemNextConsumptionReminder(ticketItemNextConsumptionReminder);
                    sdkAddItem.setProductOrderItemId(productOrderItemId);
                    sdkAddItem.setSdkTicketCycleProduct(ticketCycleProduct);
                    if (StringUtil.isNotEmpty(productSns)) {
                        List<String> productSnList = gson.fromJson(productSns, new TypeToken<ArrayList<String>>() {
                        }.getType());
                        sdkAddItem.setProductSns(productSnList);
                    }
                    if (batchCostsStr != null) {
                        Type batchCostsType = new TypeToken<ArrayList<ProductBatchCost>>() {
                        }.getType();
                        ArrayList<ProductBatchCost> batchCosts = gson.fromJson(batchCostsStr, batchCostsType);
                        sdkAddItem.setBatchCosts(batchCosts);
                    }
                    int nextConsumptionRemindersIdx = cursor.getColumnIndex("ticketItemNextConsumptionReminders");
                    if (nextConsumptionRemindersIdx > -1) {
                        String remindersStr = cursor.getString(nextConsumptionRemindersIdx);
                        Type ticketItemNextConsumptionReminderListType = new TypeToken<List<SdkNextConsumptionReminder>>() {
                        }.getType();
                        List<SdkNextConsumptionReminder> ticketItemNextConsumptionRemiders = gson.fromJson(remindersStr, ticketItemNextConsumptionReminderListType);
                        sdkAddItem.setTicketItemNextConsumptionReminders(ticketItemNextConsumptionRemiders);
                    }
                    int isNewlyProductIdx = cursor.getColumnIndex("isNewly");
                    sdkAddItem.setIsNewlyProduct(isNewlyProductIdx > -1 ? cursor.getInt(isNewlyProductIdx) : 0);
                    int sellAmountIdx = cursor.getColumnIndex("sellAmount");
                    if (sellAmountIdx > -1 && !cursor.isNull(sellAmountIdx)) {
                        sdkAddItem.setSellAmount(NumberUtil2.toBigDecimal(cursor.getString(sellAmountIdx)));
                    }
                    int diningModeIdx = cursor.getColumnIndex("diningMode");
                    if (diningModeIdx > -1) {
                        sdkAddItem.setDiningMode(cursor.getInt(diningModeIdx));
                    }
                    if (productTraceAbilityCodesStr != null) {
                        Type productTraceAbilityCodesType = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        ArrayList<String> productTraceAbilityCodes = gson.fromJson(productTraceAbilityCodesStr, productTraceAbilityCodesType);
                        sdkAddItem.setProductTraceAbilityCodes(productTraceAbilityCodes);
                    }
                    int tagWeighLogSnsIdx = cursor.getColumnIndex("tagWeighLogSns");
                    if (tagWeighLogSnsIdx != -1 && !cursor.isNull(tagWeighLogSnsIdx)) {
                        String string = cursor.getString(tagWeighLogSnsIdx);
                        Type gsonType = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> tagWeighLogSns = JsonUtil.getGson().fromJson(string, gsonType);
                        sdkAddItem.setTagWeighLogSns(tagWeighLogSns);
                    }
                    {
                        int relateDiscountCodesIdx = cursor.getColumnIndex("relateDiscountCodes");
                        if (relateDiscountCodesIdx != -1 && !cursor.isNull(relateDiscountCodesIdx)) {
                            String string = cursor.getString(relateDiscountCodesIdx);
                            Type gsonType = new TypeToken<List<SdkTicketRelateDiscountCode>>() {
                            }.getType();
                            List<SdkTicketRelateDiscountCode> relateDiscountCodes = gson.fromJson(string, gsonType);
                            sdkAddItem.setRelateDiscountCodes(relateDiscountCodes);
                        }
                    }
                    int rfidCardEpcsIdx = cursor.getColumnIndex("rfidCardEpcs");
                    if (rfidCardEpcsIdx != -1 && !cursor.isNull(rfidCardEpcsIdx)) {
                        String string = cursor.getString(rfidCardEpcsIdx);
                        Type gsonType = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> rfidCardEpcs = JsonUtil.getGson().fromJson(string, gsonType);
                        sdkAddItem.setRfidCardEpcs(rfidCardEpcs);
                    }
                    int selfServiceOrderExtDataIdx = cursor.getColumnIndex("selfServiceOrderExtData");
                    if (selfServiceOrderExtDataIdx != -1 && !cursor.isNull(selfServiceOrderExtDataIdx)) {
                        String selfServiceOrderExtData = cursor.getString(selfServiceOrderExtDataIdx);
                        sdkAddItem.setSelfServiceOrderExtData(selfServiceOrderExtData);
                    }
                    int auxiliaryUnitQuantityIdx = cursor.getColumnIndex("auxiliaryUnitQuantity");
                    if (auxiliaryUnitQuantityIdx != -1 && !cursor.isNull(auxiliaryUnitQuantityIdx)) {
                        String auxiliaryUnitQuantityStr = cursor.getString(auxiliaryUnitQuantityIdx);
                        AuxiliaryUnitQuantity auxiliaryUnitQuantity = JsonUtil.getGson().fromJson(auxiliaryUnitQuantityStr, AuxiliaryUnitQuantity.class);
                        sdkAddItem.setAuxiliaryUnitQuantity(auxiliaryUnitQuantity);
                    }
                    // A stored package is turned back into a combo group, the reverse of the
                    // conversion in buildAddItemValues; a stored "null" parses to null and leaves
                    // the group unset.
                    int packageIdx = cursor.getColumnIndex("package");
                    if (packageIdx > -1 && !cursor.isNull(packageIdx)) {
                        String itemPackage = cursor.getString(packageIdx);
                        TicketItemPackage ticketItemPackage = gson.fromJson(itemPackage, TicketItemPackage.class);
                        if (ticketItemPackage != null) {
                            sdkAddItem.setItemComboGroup(ticketItemPackage.ticketItemPackage2TicketItemComboGroup());
                        }

                    }
                    // The cursor is advanced only after the item is added; the loop ends once
                    // isAfterLast is true.
                    sdkTicketAddItems.add(sdkAddItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        AppLog.log("searchAddDatas getSdkTicketAddItems.size = " + sdkTicketAddItems.size());
        return sdkTicketAddItems;
    }

    /**
     * Returns every row matching the where clause as a full SdkTicketItem, in the order SQLite
     * returns them, since no ORDER BY is given. An empty result gives an empty list, not null.
     */
    public synchronized List<SdkTicketItem> searchTicketItems(String sql, String[] params) {
        List<SdkTicketItem> ticketItems = new LinkedList<>();
        Cursor cursor = db.query(tableName, null, sql, params, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ProductDao2 productDao2 = ProductDao2.getInstance();

                while (!cursor.isAfterLast()) {
                    SdkTicketItem ticketItem = readTicketItem(cursor);
                    ticketItems.add(ticketItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // Clears the ticket cache that readTicketItem filled, so the next query fetches its ticket
        // again.
        ticket = null;
        return ticketItems;
    }

    /**
     * Returns what is left of sale ticket uid after its refunds. Each item carries the remaining
     * quantity, amount, profit, service fee, tax and sell amount, plus the original quantity and
     * amount in the old fields. Items that are fully refunded are left out. When batch costs are
     * enabled, matching items also get batch costs reduced by linked items.
     */
    public synchronized List<SdkTicketItem> queryItemsForSale(long uid) {
        List<SdkTicketItem> ticketItems = new ArrayList<>();

        // 原单商品与其退货单商品合并，得到剩余数量和金额
        String defaultSql = "SELECT *, cast(SUM(qty) AS TEXT) AS lastQty, cast(SUM(ta) AS TEXT) AS lta, cast(SUM(tp) AS TEXT) AS ltp, cast(SUM(sf) AS TEXT) AS lsf, cast(SUM(tf) AS TEXT) AS ltf, cast(SUM(sa) AS TEXT) AS lsa FROM (SELECT *,(cast(quantity AS DECIMAL)) AS qty,(cast(totalAmount AS DECIMAL)) AS ta,(cast(totalProfit AS DECIMAL)) AS tp,(cast(serviceFee AS DECIMAL)) AS sf,(cast(taxFee AS DECIMAL)) AS tf,(cast(sellAmount AS DECIMAL)) AS sa FROM ticketitem WHERE ticketUid=" + uid + " UNION SELECT ticketitem.*,(-cast(quantity AS DECIMAL)) AS qty,(-cast(ticketitem.totalAmount AS DECIMAL)) AS ta,(-cast(ticketitem.totalProfit AS DECIMAL)) AS tp, (-cast(ticketitem.serviceFee AS DECIMAL)) AS sf,(-cast(ticketitem.taxFee AS DECIMAL)) AS tf,(-cast(ticketitem.sellAmount AS DECIMAL)) AS sa FROM ticketitem JOIN ticket ON ticketitem.ticketUid=ticket.uid WHERE (ticket.sellTicketUid=" + uid + " AND (ticket.refund=1 OR ticket.refund=3))) GROUP BY productUid,kitchenOrderItemUid,productSns,tags HAVING lastQty>0 ORDER BY id ASC";

        // For the two named vendors, the merged rows are ordered by id descending before grouping,
        // and the grouped result has no ORDER BY. Every other vendor uses defaultSql, whose groups come
        // out by ascending id. Both variants share the same sums and the same HAVING filter.
        final String sql;
        if ("fuiou".equals(AppConfig.vendor) || "landiERP".equals(AppConfig.vendor)) {
            sql = "SELECT *, cast(SUM(qty) AS TEXT) AS lastQty, cast(SUM(ta) AS TEXT) AS lta, cast(SUM(tp) AS TEXT) AS ltp, cast(SUM(sf) AS TEXT) AS lsf, cast(SUM(tf) AS TEXT) AS ltf, cast(SUM(sa) AS TEXT) AS lsa FROM (SELECT * FROM(SELECT *,(cast(quantity AS DECIMAL)) AS qty,(cast(totalAmount AS DECIMAL)) AS ta,(cast(totalProfit AS DECIMAL)) AS tp,(cast(serviceFee AS DECIMAL)) AS sf,(cast(taxFee AS DECIMAL)) AS tf,(cast(sellAmount AS DECIMAL)) AS sa FROM ticketitem WHERE ticketUid=" + uid + " UNION SELECT ticketitem.*,(-cast(quantity AS DECIMAL)) AS qty,(-cast(ticketitem.totalAmount AS DECIMAL)) AS ta,(-cast(ticketitem.totalProfit AS DECIMAL)) AS tp, (-cast(ticketitem.serviceFee AS DECIMAL)) AS sf, (-cast(ticketitem.taxFee AS DECIMAL)) AS tf,(-cast(ticketitem.sellAmount AS DECIMAL)) AS sa FROM ticketitem JOIN ticket ON ticketitem.ticketUid=ticket.uid WHERE (ticket.sellTicketUid=" + uid + " AND (ticket.refund=1 OR ticket.refund=3))) ORDER BY id desc) GROUP BY productUid,kitchenOrderItemUid,productSns,tags HAVING lastQty>0";
        } else {
            sql = defaultSql;
        }
        // The uid is a long concatenated into the SQL, so no bound arguments are needed.
        final Cursor cursor = db.rawQuery(sql, null);

        // Built before the cursor is read; it is null when batch costs are off or the ticket has
        // no rows with batch costs.
        HashMap<Long, List<ProductBatchCost>> batchCostMap = buildBatchCostMap(uid);


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Works on this grouped cursor because SELECT * puts the ticketitem columns
                    // first, in table order, and the sums follow them. The row's own fields come
                    // from whichever row SQLite picks to represent the group.
                    SdkTicketItem sti = readTicketItem(cursor);

                    // The sums are cast to TEXT in SQL so they parse the same way as the decimal
                    // strings stored in the table.
                    BigDecimal lastQty = NumberUtil2.toBigDecimal(cursor.getString(cursor.getColumnIndex("lastQty")));
                    BigDecimal lta = NumberUtil2.toBigDecimal(cursor.getString(cursor.getColumnIndex("lta")));
                    BigDecimal ltp = NumberUtil2.toBigDecimal(cursor.getString(cursor.getColumnIndex("ltp")));
                    BigDecimal lsf = NumberUtil2.toBigDecimal(cursor.getString(cursor.getColumnIndex("lsf")));
                    BigDecimal ltf = NumberUtil2.toBigDecimal(cursor.getString(cursor.getColumnIndex("ltf")));

                    // SUM over a group where every sellAmount is NULL returns NULL, so lsa stays
                    // null and the item's sell amount is cleared.
                    int lsaIdx = cursor.getColumnIndex("lsa");
                    BigDecimal lsa = null;
                    if (lsaIdx > -1 && !cursor.isNull(lsaIdx)) {
                        lsa = NumberUtil2.toBigDecimal(cursor.getString(lsaIdx));
                    }

                    // The picked row's own totals are kept as the old amount and quantity before
                    // being replaced by the net values.
                    sti.setOldTotalAmount(sti.getTotalAmount());
                    sti.setOldQty(sti.getQuantity());
                    sti.setQuantity(lastQty);
                    sti.setTotalAmount(lta);
                    sti.setTotalProfit(ltp);
                    sti.setServiceFee(lsf);
                    sti.setTaxFee(ltf);
                    sti.setSellAmount(lsa);

                    // Only items with an original item uid are touched. The map is looked up by
                    // that uid, and a uid not in the map sets the batch costs to null.
                    if (batchCostMap != null && sti.getOriginalTicketItemUid() != 0) {
                        sti.setBatchCosts(batchCostMap.get(sti.getOriginalTicketItemUid()));
                    }
                    int diningModeIdx = cursor.getColumnIndex("diningMode");
                    if (diningModeIdx > -1) {
                        sti.setCaseProductDiningMode(cursor.getInt(diningModeIdx));
                    }
                    ticketItems.add(sti);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        ticket = null;
        return ticketItems;
    }

    /**
     * Loads the uid and batch costs of every row whose originalTicketItemUid equals the given uid,
     * as lightweight items. Rows with NULL batch costs are skipped, so every returned item has
     * stored cost text.
     */
    private List<SdkTicketItem> queryItemsByOriginalUid(long originalUid) {
        Cursor cursor = db.query("ticketitem",
                new String[]{"batchCosts", "uid"},
                "originalTicketItemUid=?",
                new String[]{originalUid + ""},
                null,
                null,
                null);
        List<SdkTicketItem> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String costStr = cursor.getString(0);
                    if (costStr != null) {
                        Type gsonType = new TypeToken<ArrayList<ProductBatchCost>>() {
                        }.getType();
                        List<ProductBatchCost> costs = gson.fromJson(costStr, gsonType);
                        long uid = cursor.getLong(1);
                        SdkTicketItem soi = new SdkTicketItem(uid);
                        soi.setBatchCosts(costs);
                        soi.setOriginalTicketItemUid(originalUid);
                        list.add(soi);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Same projection as queryItemsByOriginalUid but selected by ticket uid. It is used to get the
     * candidate original items whose batch costs may be reduced.
     */
    private List<SdkTicketItem> queryItemsByTicketUid(long uid) {
        Cursor cursor = db.query("ticketitem",
                new String[]{"batchCosts", "uid"},
                "ticketUid=?",
                new String[]{uid + ""},
                null,
                null,
                null);
        List<SdkTicketItem> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String costStr = cursor.getString(0);
                    if (costStr != null) {
                        Type gsonType = new TypeToken<ArrayList<ProductBatchCost>>() {
                        }.getType();
                        List<ProductBatchCost> costs = gson.fromJson(costStr, gsonType);
                        long costUid = cursor.getLong(1);
                        SdkTicketItem soi = new SdkTicketItem(costUid);
                        soi.setBatchCosts(costs);
                        list.add(soi);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }


    // 从原单项的批次成本中扣除关联订单项已占用的成本
    private HashMap<Long, List<ProductBatchCost>> buildBatchCostMap(long orderTicketUid) {
        // Returns null when batch costs are disabled or the ticket has no rows with batch costs.
        // Otherwise the map holds an entry only for items that have linked items, and items with
        // none are left out.
        if (AppConfig.batchCostEnabled) {
            List<SdkTicketItem> soiList = queryItemsByTicketUid(orderTicketUid);
            if (soiList.size() > 0) {
                HashMap<Long, List<ProductBatchCost>> costMap = new HashMap<>();
                for (SdkTicketItem soi : soiList) {
                    if (soi.getBatchCosts() == null) {
                        continue;
                    }
                    // Linked items are the rows that name this item in originalTicketItemUid.
                    List<SdkTicketItem> updateList = queryItemsByOriginalUid(soi.getUid());
                    if (updateList.size() > 0) {
                        // For each batch of the original, every linked cost with the same batch
                        // number is subtracted in turn, and the original cost objects are changed
                        // in place. For example, batch A costing 10 with linked A costs 4 and 3
                        // ends at 3. If a linked cost is 10, the batch reaches 0 and is removed.
                        for (Iterator<ProductBatchCost> iterator = soi.getBatchCosts().iterator(); iterator.hasNext(); ) {
                            ProductBatchCost origin = iterator.next();
                            linked:
                            for (SdkTicketItem soiItem : updateList) {
                                List<ProductBatchCost> batchCosts = soiItem.getBatchCosts();
                                for (ProductBatchCost pbc : batchCosts) {
                                    if (origin.getBatchNo().equals(pbc.getBatchNo())) {
                                        BigDecimal newCost = origin.getCost().subtract(pbc.getCost());
                                        if (newCost.compareTo(BigDecimal.ZERO) > 0) {
                                            origin.setCost(newCost);
                                        } else {
                                            // After the batch is removed, the labeled break ends
                                            // the scan of every linked item for it, so the removed
                                            // cost is not reduced again and the outer iterator
                                            // moves to the next batch.
                                            iterator.remove();
                                            break linked;
                                        }
                                    }
                                }
                            }
                        }

                        // Stores the trimmed list, which may now be empty, under the original
                        // item's uid.
                        costMap.put(soi.getUid(), soi.getBatchCosts());
                    }
                }
                return costMap;
            }
        }
        return null;
    }

    /**
     * Finds the first item for the given product on the ticket with serial number sn, and returns
     * its totalAmount divided by quantity. The result is therefore a per-unit amount, not a ratio,
     * whatever the name suggests. Returns null when nothing matches.
     */
    public BigDecimal queryDiscountRate(String sn, long productUid) {
        Cursor cursor = db.query("ticketitem ti left join ticket t on ti.ticketUid=t.uid",
                new String[]{"ti.quantity, ti.totalAmount"},
                "t.sn=? and ti.productUid=?",
                new String[]{sn + "", productUid + ""},
                null,
                null,
                null,
                "1");

        BigDecimal discountRate = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                BigDecimal qty = NumberUtil2.toBigDecimal(cursor.getString(0));
                BigDecimal amount = NumberUtil2.toBigDecimal(cursor.getString(1));
                // Scale 2 with banker's rounding: an amount of 25 over quantity 2 gives 12.50, and
                // 10 over 3 gives 3.33.
                discountRate = amount.divide(qty, 2, RoundingMode.HALF_EVEN);
            }
            cursor.close();
        }

        return discountRate;
    }

    /**
     * Sets hasRefund to "1" on every item of the given ticket in one update.
     */
    public void markRefundedByTicket(long sourceTicketUid) {
        ContentValues values = new ContentValues();
        values.put("hasRefund", "1");
        db.update(tableName, values, "ticketUid=?", new String[]{sourceTicketUid + ""});
    }

    /**
     * Writes the item's current refund flag to its row, so it can clear the flag as well as set
     * it.
     */
    public void markRefunded(SdkTicketItem ti) {
        ContentValues values = new ContentValues();
        values.put("hasRefund", ti.isHasRefund() ? "1" : "0");
        db.update(tableName, values, "uid=?", new String[]{ti.getUid() + ""});
    }

    // 按退货数量依次扣减关联订单项的寄存剩余数量
    public void allocateDeposit(String sn, long productUid, BigDecimal refund) {
        // The existing comment's deduction walks every item of the product on the ticket with
        // serial number sn, in the order SQLite returns them, since no ORDER BY is given. Each row
        // is updated with its own statement, outside a transaction.
        Cursor cursor = db.query("ticketitem ti left join ticket t on ti.ticketUid=t.uid",
                new String[]{"ti.uid, ti.depositQuantity"},
                "t.sn=? and ti.productUid=?",
                new String[]{sn + "", productUid + ""},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long uid = cursor.getLong(0);
                    BigDecimal depositQuantity = NumberUtil2.toBigDecimal(cursor.getString(1));
                    // Rows with no deposit left are skipped, and once the refund is used up every
                    // remaining row is skipped. For example, deposits 3 and 5 with refund 4: the
                    // first row drops to 0, leaving 1 to refund, and the second drops to 4.
                    if (depositQuantity.compareTo(BigDecimal.ZERO) > 0 && refund.compareTo(BigDecimal.ZERO) > 0) {
                        // When the deposit does not exceed what is left to refund, the row is
                        // emptied to zero and its whole deposit is taken off the refund.
                        BigDecimal newDepositQuantity = BigDecimal.ZERO;
                        if (depositQuantity.compareTo(refund) > 0) {
                            newDepositQuantity = depositQuantity.subtract(refund);
                            refund = BigDecimal.ZERO;
                        } else {
                            refund = refund.subtract(depositQuantity);
                        }
                        ContentValues values = new ContentValues();
                        values.put("depositQuantity", NumberUtil2.toDbString(newDepositQuantity));
                        db.update("ticketitem", values, "uid=?", new String[]{uid + ""});
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Writes each item's deposit quantity to its row by uid, all in one transaction. A null list
     * throws before any write.
     */
    public void updateDepositQuantities(List<SdkTicketItem> items) {
        try {
            // Any exception skips setTransactionSuccessful, so endTransaction in the finally block
            // rolls back every update in the batch.
            db.beginTransaction();
            for (SdkTicketItem ti : items) {
                ContentValues values = new ContentValues();
                values.put("depositQuantity", NumberUtil2.toDbString(ti.getDepositQuantity()));
                int eff = db.update("ticketitem", values, "uid=?", new String[]{ti.getUid() + ""});
                // Logs the number of rows each update changed; 0 means no row has that uid.
                AppLog.logWithTag("chlll", "row ===", eff);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


}
