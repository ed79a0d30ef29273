/*
 * Stores point-of-sale tickets in the local ticket table through one shared TicketDao and rebuilds
 * them as objects at three depths. buildTicket makes a full Ticket and pulls its cashier,
 * customer, payments, card costs, coupons, subsidies and extension row from the sibling DAOs.
 * readTicketsWithoutDetails makes a light Ticket, and queryTicketAdds makes the SdkTicketAdd
 * upload payload. Writes go through ticketToValues or addToValues, and both insert methods store
 * child rows first and the ticket row last. The sentState and uploadCount columns drive upload
 * bookkeeping, and several readers fetch columns by position, so they depend on the column order
 * set in createTable.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.checkout.CheckoutOrder;
import logging.AppLog;
import logger.AppLogger;
import service.StatisticsRefresher;
import app.settings.AppSettings2;
import app.settings.OperateLogUtil;
import app.settings.SaleStatistics;

import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SelfServiceOrderSimpleInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TimeUtils;
import cn.valririo.www.vo.CashCouponPaySummary;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketNextConsumptionReminder;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;
import cn.valririo.www.vo.TicketOnTable;
import cn.valririo.www.vo.TicketStockFlowDto;
import cn.valririo.www.vo.TicketUpdateItem;
import cn.valririo.www.vo.WechatCouponFee;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import data.CashierDao;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TicketDao {

    /**
     * Handle shared by every query. It is set in the constructor and replaced each time
     * createTable runs, so after createTable every later call uses the database DatabaseHelper
     * returned at that moment.
     */
    private SQLiteDatabase db;
    /**
     * Single Gson from JsonUtil used for every JSON column this class reads or writes (tables,
     * guiders, tag uids, discount details and the rest), so all of them share its settings.
     */
    private Gson gson = JsonUtil.getGson();
    /**
     * Process-wide instance created on the first getInstance call; every caller shares its db
     * handle and the instance lock taken by the synchronized methods.
     */
    private static TicketDao instance;
    /**
     * Wall-clock millis of the previous insertTicket or insertTicketAdd attempt, kept static
     * across callers. insertTicket logs the gap since it when an insert fails; it starts at 0, so
     * a failure before any insert reports the full epoch time as the gap.
     */
    private static long lastInsertTime = 0;

    /**
     * Private so the only way in is getInstance; the database handle is taken from DatabaseHelper
     * once, here.
     */
    private TicketDao() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * Synchronized on the class so two threads racing on the first call cannot build two instances
     * with separate handles.
     */
    public static synchronized TicketDao getInstance() {
        if (instance == null) {
            instance = new TicketDao();
        }

        return instance;
    }

    /**
     * Rebuilds one full Ticket from the current cursor row without moving the cursor. Indexes 1 to
     * 40 are read by position and must follow the createTable order (0 id, 1 userId, 2 uid, 3
     * deliveryId, 4 sn and so on), so the cursor must come from a null projection on the ticket
     * table. Each row also queries the cashier, ticket customer, payment, shopping card, prepaid
     * card, extension, coupon and subsidy DAOs, so cost grows with those tables.
     */
    private Ticket buildTicket(Cursor cursor) {
        Ticket ticket;

        long id = cursor.getLong(1);
        long uid = cursor.getLong(2);
        int deliveryId = cursor.getInt(3);
        String sn = cursor.getString(4);
        String datetime = cursor.getString(5);
        BigDecimal totalAmount = NumberUtil2.toBigDecimal(cursor.getDouble(6));
        BigDecimal totalProfit = NumberUtil2.toBigDecimal(cursor.getDouble(7));
        BigDecimal discount = NumberUtil2.toBigDecimal(cursor.getDouble(8));
        BigDecimal rounding = NumberUtil2.toBigDecimal(cursor.getDouble(9));
        String payMethod = cursor.getString(10);
        int reversed = cursor.getInt(11);
        int locked = cursor.getInt(12);
        int refund = cursor.getInt(13);
        long cashierUid = cursor.getLong(14);
        long customerUid = cursor.getLong(15);
        BigDecimal takeMoney = NumberUtil2.toBigDecimal(cursor.getDouble(16));
        BigDecimal changeMoney = NumberUtil2.toBigDecimal(cursor.getDouble(17));
        BigDecimal customerBalance = NumberUtil2.toBigDecimal(cursor.getDouble(18));
        BigDecimal customerPoint = NumberUtil2.toBigDecimal(cursor.getDouble(19));
        int sentState = cursor.getInt(20);
        int printedState = cursor.getInt(21);
        String webOrderNo = cursor.getString(22);
        String lakalaOrderNo = cursor.getString(23);
        String remark = cursor.getString(24);
        long sellTicketUid = cursor.getLong(25);
        int alreadyCalculatePointToMoney = cursor.getInt(26);
        BigDecimal customerRewardPoint = NumberUtil2.toBigDecimal(cursor.getDouble(27));
        long reverCashierUid = cursor.getLong(28);
        String reverTime = cursor.getString(29);
        String reverRemark = cursor.getString(30);
        BigDecimal appliedMoneyFromCustomerPoint = NumberUtil2.toBigDecimal(cursor.getDouble(31));
        String markNo = cursor.getString(32);
        String tableJsonStr = cursor.getString(33);
        BigDecimal taxFee = NumberUtil2.toBigDecimal(cursor.getDouble(34));
        BigDecimal serviceFee = NumberUtil2.toBigDecimal(cursor.getDouble(35));
        // peopleNum and spendOutStore stay null for SQL NULL instead of becoming 0, so a NULL
        // column is kept apart from a stored zero on the built ticket.
        Integer peopleNum = null;
        if (!cursor.isNull(36)) {
            peopleNum = cursor.getInt(36);
        }
        Integer spendOutStore = null;
        if (!cursor.isNull(37)) {
            spendOutStore = cursor.getInt(37);
        }

        // The guider is stored as one JSON object; an empty or null column leaves it null instead
        // of handing Gson blank input.
        SdkGuider sdkGuider = null;
        String sdkGuiderJson = cursor.getString(38);
        if (StringUtil.isNotEmpty(sdkGuiderJson)) {
            sdkGuider = gson.fromJson(sdkGuiderJson, SdkGuider.class);
        }

        String sdkTicketTagsJson = cursor.getString(39);
        BigDecimal surchargeAmount = NumberUtil2.toBigDecimal(cursor.getDouble(40));

        // These name lookups have no -1 guard, so the columns are taken to exist in every table
        // this runs against; the reads further down that check for -1 are the ones that tolerate a
        // table lacking that column.
        int stockFlowType = cursor.getInt(cursor.getColumnIndex("stockFlowType"));
        int prePay = cursor.getInt(cursor.getColumnIndex("prePay"));
        long warehouseUserId = cursor.getLong(cursor.getColumnIndex("warehouseUserId"));
        String warehouseUserName = cursor.getString(cursor.getColumnIndex("warehouseUserName"));
        String externalOrderNo = cursor.getString(cursor.getColumnIndex("externalOrderNo"));
        String localOrderNo = cursor.getString(cursor.getColumnIndex("localOrderNo"));
        int isHangReceipt = cursor.getInt(cursor.getColumnIndex("isHangReceipt"));

        BigDecimal shippingFee = NumberUtil2.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("shippingFee")));
        int pickupType = cursor.getInt(cursor.getColumnIndex("pickupType"));
        String saleGuiderListString = cursor.getString(cursor.getColumnIndex("saleGuiderList"));
        String hangOrderTempUids = cursor.getString(cursor.getColumnIndex("hangOrderTempUids"));
        BigDecimal gratuity = NumberUtil2.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("gratuity")));
        BigDecimal creditAmount = NumberUtil2.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("creditAmount")));
        String ticketCustomerPassProductCostPrintsString = cursor.getString(cursor.getColumnIndex("ticketCustomerPassProductCostPrints"));

        // The reminder is parsed only when the column exists and is not NULL, so an older table
        // and a ticket without a reminder both give null.
        SdkTicketNextConsumptionReminder reminder = null;
        int ticketNextConsumptionRemindeColumnIndex = cursor.getColumnIndex("ticketNextConsumptionReminder");
        if (ticketNextConsumptionRemindeColumnIndex > -1 && !cursor.isNull(ticketNextConsumptionRemindeColumnIndex)) {
            String ticketNextConsumptionRemindeString = cursor.getString(ticketNextConsumptionRemindeColumnIndex);
            reminder = gson.fromJson(ticketNextConsumptionRemindeString, SdkTicketNextConsumptionReminder.class);
        }

        int isSelfCashiering = 0;
        int isSelfCashieringIndex = cursor.getColumnIndex("isSelfCashiering");
        if (isSelfCashieringIndex > -1 && !cursor.isNull(isSelfCashieringIndex)) {
            isSelfCashiering = cursor.getInt(isSelfCashieringIndex);
        }

        // The three point exchange fields fall back to 0 when their column is missing;
        // tempColumnIndex is reused for each lookup.
        int pointExchangeRuleUserId = 0;
        int tempColumnIndex = cursor.getColumnIndex("pointExchangeRuleUserId");
        if (tempColumnIndex > -1) {
            pointExchangeRuleUserId = cursor.getInt(tempColumnIndex);
        }

        long pointExchangeRuleUid = 0;
        tempColumnIndex = cursor.getColumnIndex("pointExchangeRuleUid");
        if (tempColumnIndex > -1) {
            pointExchangeRuleUid = cursor.getLong(tempColumnIndex);
        }

        int pointExchangeQuantity = 0;
        tempColumnIndex = cursor.getColumnIndex("pointExchangeQuantity");
        if (tempColumnIndex > -1) {
            pointExchangeQuantity = cursor.getInt(tempColumnIndex);
        }

        String discountDetailsString = cursor.getString(cursor.getColumnIndex("discountDetails"));
        BigDecimal originalTotalAmount = NumberUtil2.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("originalTotalAmount")));
        BigDecimal totalOriginalMoneyWithTax = NumberUtil2.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("totalOriginalMoneyWithTax")));
        BigDecimal shippingFeeOrign = NumberUtil2.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("shippingFeeOrign")));

        // The cashier is resolved now from CashierDao by cashierUid, so it reflects the cashier
        // table at read time; with no match sdkCashier stays null and the SdkTicket is built
        // without one.
        SdkCashier sdkCashier = null;
        ArrayList<SdkCashier> cashierList = CashierDao.getInstance().query("uid=?", new String[]{cashierUid + ""});
        if (cashierList.size() > 0) {
            sdkCashier = cashierList.get(0);
            // The permission list is replaced with an empty one, so a ticket built here never
            // carries the cashier's auth records.
            sdkCashier.setSdkCashierAuths(new ArrayList<>());
        }

        // Customer snapshots are kept per ticket sn by TicketCustomerDao, and insertTicket writes
        // one only for a non-zero customer uid. A zero customerUid or a missing snapshot yields a
        // placeholder with uid 0 and the fixed epoch creation time, so getSdkCustomer() is never
        // null on a ticket built here, which ticketToValues and insertTicket rely on.
        SdkCustomer sdkCustomer;
        TicketCustomerDao customerDao = TicketCustomerDao.getInstance();
        if (customerUid != 0) {
            List<TicketCustomer> customers = customerDao.query("sn=?", new String[]{sn});
            if (customers.size() > 0) {
                sdkCustomer = customers.get(0).getSdkCustomer();
            } else {
                sdkCustomer = new SdkCustomer(0L);
                sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
            }
        } else {
            sdkCustomer = new SdkCustomer(0L);
            sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
        }

        // Delivery type comes from the enum lookup by the stored id; ticketToValues writes 0 when
        // a ticket has no delivery type.
        SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.getSdkTicketDeliveryType(deliveryId);

        SdkTicket sdkTicket = new SdkTicket(uid, sdkCashier, sdkCustomer, sdkTicketDeliveryType,
                sn, datetime, totalAmount, totalProfit, discount,
                rounding, payMethod, refund, reversed, locked, webOrderNo, lakalaOrderNo);
        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        sdkTicket.setPeopleNum(peopleNum);
        sdkTicket.setSpendOutStore(spendOutStore);
        sdkTicket.setShippingFee(shippingFee);
        sdkTicket.setGratuity(gratuity);
        sdkTicket.setCreditAmount(creditAmount);
        sdkTicket.setSdkTicketNextConsumptionReminder(reminder);
        sdkTicket.setPointExchangeRuleUserId(pointExchangeRuleUserId);
        sdkTicket.setPointExchangeRuleUid(pointExchangeRuleUid);
        sdkTicket.setPointExchangeQuantity(pointExchangeQuantity);
        // discountDetails defaults to '[]' in the schema; the empty check only keeps null or empty
        // text away from Gson.
        if (!TextUtils.isEmpty(discountDetailsString)) {
            sdkTicket.setDiscountDetails(gson.fromJson(discountDetailsString, new TypeToken<ArrayList<TicketDiscountDetailDto>>() {
            }.getType()));
        }
        sdkTicket.setTotalOriginalMoneyWithTax(totalOriginalMoneyWithTax);
        sdkTicket.setShippingFeeOrign(shippingFeeOrign);

        // Boxed from getInt, so this Integer is never null even when the column holds NULL.
        Integer notNeedRewardPoint = cursor.getInt(cursor.getColumnIndex("notNeedRewardPoint"));

        // tables defaults to '[]', so most rows give an empty list; Gson returns null for a null
        // string, which leaves the ticket's table list null.
        Type listType = new TypeToken<List<SdkRestaurantTable>>() {
        }.getType();
        List<SdkRestaurantTable> tableList = gson.fromJson(tableJsonStr, listType);

        // packageFee is copied only when the column exists; a NULL value still goes through
        // getDouble.
        int packageFeeIndex = cursor.getColumnIndex("packageFee");
        if (packageFeeIndex > -1) {
            sdkTicket.setPackageFee(NumberUtil2.toBigDecimal(cursor.getDouble(packageFeeIndex)));
        }

        // Ticket wraps the SdkTicket together with the money-handling columns and the sent and
        // printed state flags.
        ticket = new Ticket(sdkTicket, takeMoney, changeMoney, customerBalance,
                customerPoint, sentState, printedState);

        ticket.setCustomerRewardPoint(customerRewardPoint);
        ticket.setReverCashierUid(reverCashierUid);
        ticket.setReverTime(reverTime);
        ticket.setReverRemark(reverRemark);
        ticket.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
        ticket.setMarkNO(markNo);
        ticket.setSdkRestaurantTables(tableList);
        ticket.setRemark(remark);
        // Child records use two keys: payments, the customer snapshot and prepaid card costs by
        // sn; shopping card costs, coupons, subsidies and the extension row by uid. Changing
        // either key on a stored ticket would leave the matching children behind.
        List<SdkTicketPayment> payments = PaymentRecordManager.getInstance().query("sn=?", new String[]{sn});
        ticket.setSdkTicketpayments(payments);

        List<ShoppingCardCost> shoppingCardCostList = ShoppingCardUsageTable.getInstance().queryList("ticketUid=?", new String[]{uid + ""});
        ticket.setShoppingCardCostList(shoppingCardCostList);
        ticket.setSdkGuider(sdkGuider);
        // Tag uids live in the userTicketTagUids column (index 39) as a JSON array of longs; an
        // empty column leaves the ticket's tag list untouched.
        if (StringUtil.isNotEmpty(sdkTicketTagsJson)) {
            Type type = new TypeToken<List<Long>>() {
            }.getType();
            List<Long> sdkTicketTagUids = gson.fromJson(sdkTicketTagsJson, type);
            ticket.setUserTicketTagUids(sdkTicketTagUids);
        }

        ticket.setSurchargeAmount(surchargeAmount);

        ticket.setStockFlowType(stockFlowType);
        ticket.setPrePay(prePay);
        ticket.setWarehouseUserId(warehouseUserId);
        ticket.setWarehouseUserName(warehouseUserName);
        ticket.setExternalOrderNo(externalOrderNo);
        ticket.setLocalOrderNo(localOrderNo);
        ticket.setSellTicketUid(sellTicketUid);
        ticket.setAlreadyCalculatePointToMoney(alreadyCalculatePointToMoney);
        ticket.setIsHangReceipt(isHangReceipt);

        // Prepaid card costs, and subsidies below, are set only when non-empty, so otherwise the
        // ticket keeps its own default for that field.
        List<PrepaidCardCost> prepaidCardCosts = PrepaidCardCostDao.getInstance().query("sn=?", new String[]{sn});
        if (CollectionUtil.isNotEmpty(prepaidCardCosts)) {
            ticket.setPrepaidCardCostList(prepaidCardCosts);
        }

        ticket.setPickupType(pickupType);
        if (StringUtil.isNotEmpty(saleGuiderListString)) {
            ticket.setSaleGuiderList(gson.fromJson(saleGuiderListString, new TypeToken<ArrayList<SdkSaleGuider>>() {
            }.getType()));
        }

        if (StringUtil.isNotEmpty(hangOrderTempUids)) {
            Type type = new TypeToken<List<Long>>() {
            }.getType();
            List<Long> hangOrderTempUidList = gson.fromJson(hangOrderTempUids, type);
            ticket.setHangOrderTempUids(hangOrderTempUidList);
        }

        if (StringUtil.isNotEmpty(ticketCustomerPassProductCostPrintsString)) {
            List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints = gson.fromJson(ticketCustomerPassProductCostPrintsString, new TypeToken<ArrayList<TicketCustomerPassProductCostPrint>>() {
            }.getType());
            ticket.setTicketCustomerPassProductCostPrints(ticketCustomerPassProductCostPrints);
        }

        // The extension row is looked up by uid and attached only when one exists.
        TicketExt ticketExt = TicketExtDao.getInstance().queryByTicketUid(ticket.getSdkTicket().getUid());
        if (ticketExt != null) {
            ticket.setTicketExt(ticketExt);
        }

        // Coupons are set unconditionally, so an empty result still replaces the field.
        ticket.setTicketUsedCoupons(CouponUsageDao.getInstance().query("ticketUid=?", new String[]{uid + ""}));

        ArrayList<SubsidyAmount> subsidyAmounts = SubsidyAmountDao.getInstance().query("ticketUid=?", new String[]{uid + ""});
        if (CollectionUtil.isNotEmpty(subsidyAmounts)) {
            ticket.setSubsidyAmoutList(subsidyAmounts);
        }

        ticket.setNotNeedRewardPoint(notNeedRewardPoint);

        ticket.setIsSelfCashiering(isSelfCashiering);

        // Columns from here on are each checked with getColumnIndex first, so tables created
        // before they were added still load.
        int cashCouponPaySummaryIndex = cursor.getColumnIndex("cashCouponPaySummary");
        if (cashCouponPaySummaryIndex > -1 && !cursor.isNull(cashCouponPaySummaryIndex)) {
            String cashCouponPaySummaryJson = cursor.getString(cashCouponPaySummaryIndex);
            CashCouponPaySummary cashCouponPaySummary = gson.fromJson(cashCouponPaySummaryJson, CashCouponPaySummary.class);
            ticket.setCashCouponPaySummary(cashCouponPaySummary);
        }

        // reservationTime, selfServiceOrderId, inStoreTime and the similar guarded text and number
        // fields below are copied as stored, null strings included, whenever the column exists.
        int reservationTimeIndex = cursor.getColumnIndex("reservationTime");
        if (reservationTimeIndex > -1) {
            String reservationTime = cursor.getString(reservationTimeIndex);
            ticket.setReservationTime(reservationTime);
        }

        // An empty or null column sets neither coupon list, and a row never fills both.
        int usePrepareCouponsIndex = cursor.getColumnIndex("usePrepareCoupons");
        if (usePrepareCouponsIndex > -1) {
            String usePrepareCouponsJson = cursor.getString(usePrepareCouponsIndex);
            if (StringUtil.isNotEmpty(usePrepareCouponsJson)) {
                // 含 productDiscountType 的按新版优惠券解析，否则按旧格式解析
                if (usePrepareCouponsJson.contains("productDiscountType")) {
                    Type type = new TypeToken<List<UsePrepareCouponV2>>() {
                    }.getType();
                    List<UsePrepareCouponV2> usePrepareCouponV2List = gson.fromJson(usePrepareCouponsJson, type);
                    ticket.setUsePrepareCouponV2s(usePrepareCouponV2List);
                } else {
                    Type type = new TypeToken<List<UsePrepareCoupon>>() {
                    }.getType();
                    List<UsePrepareCoupon> usePrepareCouponList = gson.fromJson(usePrepareCouponsJson, type);
                    ticket.setUsePrepareCoupons(usePrepareCouponList);
                }
            }
        }

        int selfServiceOrderIdIndex = cursor.getColumnIndex("selfServiceOrderId");
        if (selfServiceOrderIdIndex > -1) {
            long selfServiceOrderId = cursor.getLong(selfServiceOrderIdIndex);
            ticket.setSelfServiceOrderId(selfServiceOrderId);
        }

        int inStoreTimeIndex = cursor.getColumnIndex("inStoreTime");
        if (inStoreTimeIndex > -1) {
            String inStoreTime = cursor.getString(inStoreTimeIndex);
            ticket.setInStoreTime(inStoreTime);
        }

        int appointmentUidsIndex = cursor.getColumnIndex("appointmentUids");
        if (appointmentUidsIndex > -1) {
            String appointmentUidsListJson = cursor.getString(appointmentUidsIndex);
            if (StringUtil.isNotEmpty(appointmentUidsListJson)) {
                Type type = new TypeToken<List<Long>>() {
                }.getType();
                List<Long> appointmentUidsList = gson.fromJson(appointmentUidsListJson, type);
                ticket.setAppointmentUids(appointmentUidsList);
            }
        }

        // No empty check here: a NULL column gives Gson null input and so a null set.
        int selfServiceOrderIdsIndex = cursor.getColumnIndex("selfServiceOrderIds");
        if (selfServiceOrderIdsIndex > -1) {
            String selfServiceOrderIdsJson = cursor.getString(selfServiceOrderIdsIndex);
            Set<Long> selfServiceOrderIds = gson.fromJson(selfServiceOrderIdsJson, new TypeToken<Set<Long>>() {
            }.getType());
            ticket.setSelfServiceOrderIds(selfServiceOrderIds);
        }

        // Stored as 1 or 0 by ticketToValues; any value other than 1 reads as false.
        int isExchangeModeIndex = cursor.getColumnIndex("isExchangeMode");
        if (isExchangeModeIndex > -1) {
            int isExchangeModeInt = cursor.getInt(isExchangeModeIndex);
            ticket.setIsExchangeMode(isExchangeModeInt == 1);
        }

        int ticketGroupUidIndex = cursor.getColumnIndex("ticketGroupUid");
        if (ticketGroupUidIndex > -1) {
            long ticketGroupUid = cursor.getLong(ticketGroupUidIndex);
            ticket.setTicketGroupUid(ticketGroupUid);
        }

        int hangDatetimeIndex = cursor.getColumnIndex("hangDatetime");
        if (hangDatetimeIndex > -1) {
            String hangDatetime = cursor.getString(hangDatetimeIndex);
            ticket.setHangDatetime(hangDatetime);
        }

        int webOriginalOrderSourceIndex = cursor.getColumnIndex("webOriginalOrderSource");
        if (webOriginalOrderSourceIndex > -1) {
            String webOriginalOrderSource = cursor.getString(webOriginalOrderSourceIndex);
            ticket.setWebOriginalOrderSource(webOriginalOrderSource);
        }

        int webOriginalDeliveryTypeIndex = cursor.getColumnIndex("webOriginalDeliveryType");
        if (webOriginalDeliveryTypeIndex > -1) {
            int webOriginalDeliveryType = cursor.getInt(webOriginalDeliveryTypeIndex);
            ticket.setWebOriginalDeliveryType(webOriginalDeliveryType);
        }

        // uploadCount is read by name without a -1 check; the following test is on the value read,
        // so only a non-negative stored count is copied.
        int uploadCount = cursor.getInt(cursor.getColumnIndex("uploadCount"));
        if (uploadCount > -1) {
            ticket.setUploadCount(uploadCount);
        }

        int customerBalanceUsedLogIndex = cursor.getColumnIndex("customerBalanceUsedLog");
        if (customerBalanceUsedLogIndex > -1) {
            String customerBalanceUsedLog = cursor.getString(customerBalanceUsedLogIndex);
            ticket.setCustomerBalanceUsedLog(customerBalanceUsedLog);
        }

        int tableQuantityIndex = cursor.getColumnIndex("tableQuantity");
        if (tableQuantityIndex > -1 && !cursor.isNull(tableQuantityIndex)) {
            int tableQuantity = cursor.getInt(tableQuantityIndex);
            ticket.setTableQuantity(tableQuantity);
        }

        // As with selfServiceOrderIds, a NULL column yields a null list through Gson.
        int selfServiceOrderSimpleInfosIndex = cursor.getColumnIndex("selfServiceOrderSimpleInfos");
        if (selfServiceOrderSimpleInfosIndex > -1) {
            String selfServiceOrderSimpleInfosJson = cursor.getString(selfServiceOrderSimpleInfosIndex);
            List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos = gson.fromJson(selfServiceOrderSimpleInfosJson, new TypeToken<List<SelfServiceOrderSimpleInfo>>() {
            }.getType());
            ticket.setSelfServiceOrderSimpleInfos(selfServiceOrderSimpleInfos);
        }

        int selfServiceOrderExtDataIndex = cursor.getColumnIndex("selfServiceOrderExtData");
        if (selfServiceOrderExtDataIndex > -1) {
            String selfServiceOrderExtData = cursor.getString(selfServiceOrderExtDataIndex);
            ticket.setSelfServiceOrderExtData(selfServiceOrderExtData);
        }

        // extInfo is also ensured by DatabaseHelper.addColumn in createTable, so upgraded tables
        // have it too.
        int extInfoIndex = cursor.getColumnIndex("extInfo");
        if (extInfoIndex > -1) {
            String extInfo = cursor.getString(extInfoIndex);
            ticket.setExtInfo(extInfo);
        }

        return ticket;
    }

    // 单据保留天数，以负数返回
    public static int getTicketSaveDays() {
        // Retention in days, returned negated so callers can pass it straight to the DateUtil
        // offset helpers. With the custom override on, a non-positive custom value falls back to
        // 7. Otherwise setting 0 gives 7, or 2 when either feature switch is on; 1 gives 10, 2
        // gives 15, 3 gives 30, anything else 7. Example: setting 2 gives 15 and a return of -15.
        int day;
        if (AppConfig.useCustomTicketSaveDays) {
            day = AppConfig.customTicketSaveDays;
            if (day <= 0) {
                day = 7;
            }
        } else {
            int mode = AppSettings2.getTicketSaveTimeValue();
            switch (mode) {
                case 0:
                    day = 7;
                    if (FeatureSwitch.shortensTicketRetention() || FeatureSwitch.limitsTicketRetention()) {
                        day = 2;
                    }
                    break;
                case 1:
                    day = 10;
                    break;
                case 2:
                    day = 15;
                    break;
                case 3:
                    day = 30;
                    break;
                default:
                    day = 7;
                    break;
            }
        }

        return -day;
    }

    /**
     * Diagnostics after a failed ticket insert. The exception line is skipped when the insert
     * returned -1 without throwing; the second line always lists the ContentValues keys next to
     * the live columns from getTableColumns, so a key with no matching column shows up by
     * comparing the two.
     */
    private void logInsertFailure(long ticketUid, ContentValues values, Exception exception) {
        if (exception != null) {
            AppLogger.getInstance().logError("单据插入异常：ticketUid=", Long.valueOf(ticketUid), ", error=", exception);
        }
        AppLogger.getInstance().log("单据插入失败诊断：ticketUid=", ticketUid, ", contentKeys=",
                values == null ? "null" : values.keySet(), ", ticketColumns=", getTableColumns("ticket"));
    }

    /**
     * Light reader used by queryRecentTickets: one Ticket per row with amounts, flags, mark number
     * and sale link, and null cashier, customer and delivery type. Payments are the only child
     * lookup, one query per row. The cursor is closed here; a null or empty cursor gives an empty
     * list.
     */
    private List<Ticket> readTicketsWithoutDetails(Cursor cursor) {
        List<Ticket> result = new LinkedList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    SdkTicket sdkTicket;
                    Ticket ticket;

                    // Same fixed positions as buildTicket; index 48 is shippingFee in the
                    // createTable order, so adding a column before it would shift this read.
                    long uid = cursor.getLong(2);
                    String sn = cursor.getString(4);
                    String datetime = cursor.getString(5);
                    BigDecimal totalAmount = NumberUtil2.toBigDecimal(cursor.getDouble(6));
                    BigDecimal totalProfit = NumberUtil2.toBigDecimal(cursor.getDouble(7));
                    BigDecimal discount = NumberUtil2.toBigDecimal(cursor.getDouble(8));
                    BigDecimal rounding = NumberUtil2.toBigDecimal(cursor.getDouble(9));
                    String payMethod = cursor.getString(10);
                    int reversed = cursor.getInt(11);
                    int locked = cursor.getInt(12);
                    int refund = cursor.getInt(13);
                    BigDecimal takeMoney = NumberUtil2.toBigDecimal(cursor.getDouble(16));
                    BigDecimal changeMoney = NumberUtil2.toBigDecimal(cursor.getDouble(17));
                    BigDecimal customerBalance = NumberUtil2.toBigDecimal(cursor.getDouble(18));
                    BigDecimal customerPoint = NumberUtil2.toBigDecimal(cursor.getDouble(19));
                    int sentState = cursor.getInt(20);
                    int printedState = cursor.getInt(21);
                    String webOrderNo = cursor.getString(22);
                    String lakalaOrderNo = cursor.getString(23);
                    long sellTicketUid = cursor.getLong(25);
                    String markNo = cursor.getString(32);
                    BigDecimal taxFee = NumberUtil2.toBigDecimal(cursor.getDouble(34));
                    BigDecimal serviceFee = NumberUtil2.toBigDecimal(cursor.getDouble(35));
                    BigDecimal shippingFee = NumberUtil2.toBigDecimal(cursor.getDouble(48));
                    BigDecimal gratuity = NumberUtil2.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = NumberUtil2.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("creditAmount")));

                    // Null cashier, customer and delivery type go in, so code given these tickets
                    // must not dereference them; ticketToValues, for one, calls getSdkCustomer()
                    // without a check.
                    sdkTicket = new SdkTicket(uid, null, null, null,
                            sn, datetime, totalAmount, totalProfit, discount,
                            rounding, payMethod, refund, reversed, locked, webOrderNo, lakalaOrderNo);
                    sdkTicket.setTaxFee(taxFee);
                    sdkTicket.setShippingFee(shippingFee);
                    sdkTicket.setServiceFee(serviceFee);
                    sdkTicket.setGratuity(gratuity);
                    sdkTicket.setCreditAmount(creditAmount);

                    ticket = new Ticket(sdkTicket, takeMoney, changeMoney, customerBalance,
                            customerPoint, sentState, printedState);

                    List<SdkTicketPayment> payments = PaymentRecordManager.getInstance().query("sn=?", new String[]{sn});
                    ticket.setSdkTicketpayments(payments);
                    ticket.setMarkNO(markNo);
                    ticket.setSellTicketUid(sellTicketUid);

                    result.add(ticket);

                    cursor.moveToNext();
                }
            }

            // Closed here, so the caller must not use the cursor afterwards.
            cursor.close();
        }

        return result;

    }

    /**
     * Full reader: buildTicket per row, each issuing several DAO queries, so a large result is
     * costly. The cursor is closed here and null counts as no rows.
     */
    private List<Ticket> readTickets(Cursor cursor) {
        List<Ticket> result = new LinkedList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Ticket ticket = buildTicket(cursor);
                    result.add(ticket);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Maps an SdkTicketAdd payload to a ticket row for insertTicketAdd. Several columns get fixed
     * values rather than payload data: userId and deliveryId 0, changeMoney and customerBalance
     * "0", printState -999, and takeMoney taken from the total amount. Columns not put here take
     * the schema defaults on insert, uploadCount 0 among them.
     */
    private ContentValues addToValues(SdkTicketAdd sdkTicketAdd) {
        ContentValues result = new ContentValues();
        // Fixed 0 for userId, as ticketToValues also writes.
        result.put("userId", 0);
        result.put("uid", sdkTicketAdd.getUid());
        result.put("deliveryId", 0);
        result.put("sn", sdkTicketAdd.getSn());
        result.put("datetime", sdkTicketAdd.getDatetime());
        result.put("totalAmount", NumberUtil2.toDbString(sdkTicketAdd.getTotalAmount()));
        result.put("totalProfit", NumberUtil2.toDbString(sdkTicketAdd.getTotalProfit()));
        result.put("discount", NumberUtil2.toDbString(sdkTicketAdd.getDiscount()));
        result.put("rounding", NumberUtil2.toDbString(sdkTicketAdd.getRounding()));
        result.put("payMethod", sdkTicketAdd.getPayMethod());
        result.put("reversed", sdkTicketAdd.getReversed());
        result.put("locked", sdkTicketAdd.getLocked());
        result.put("refund", sdkTicketAdd.getRefund());
        result.put("cashierUid", sdkTicketAdd.getCashierUid());
        result.put("customerUid", sdkTicketAdd.getCustomerUid());
        result.put("takeMoney", NumberUtil2.toDbString(sdkTicketAdd.getTotalAmount()));
        result.put("changeMoney", "0");
        result.put("customerBalance", "0");
        result.put("customerPoint", NumberUtil2.toDbString(sdkTicketAdd.getCustomerPoint()));
        // A payload with reversed 1 is stored with sentState 2, any other with 0.
        if (sdkTicketAdd.getReversed() == 1) {
            result.put("sentState", 2);
        } else {
            result.put("sentState", 0);
        }
        result.put("printState", -999);
        AppLog.debug("KKKKKKKDDD webOrderNo = " + sdkTicketAdd.getWebOrderNo());
        result.put("webOrderNo", sdkTicketAdd.getWebOrderNo());
        result.put("sellTicketUid", sdkTicketAdd.getSellTicketUid());
        result.put("alreadyCalculatePointToMoney", sdkTicketAdd.getAlreadyCalculatePointToMoney());
        result.put("remark", sdkTicketAdd.getRemark());
        result.put("taxFee", NumberUtil2.toDbString(sdkTicketAdd.getTaxFee()));
        result.put("serviceFee", NumberUtil2.toDbString(sdkTicketAdd.getServiceFee()));
        result.put("peopleNum", sdkTicketAdd.getPeopleNum());
        result.put("spendOutStore", sdkTicketAdd.getSpendOutStore());
        // List and object fields are stored as JSON through the shared Gson; a null field becomes
        // the text null, which the readers turn back into null through Gson.
        result.put("userTicketTagUids", gson.toJson(sdkTicketAdd.getUserTicketTagUidList()));
        result.put("surchargeAmount", NumberUtil2.toDbString(sdkTicketAdd.getExtraCharge()));
        result.put("externalOrderNo", sdkTicketAdd.getExternalOrderNo());
        result.put("localOrderNo", sdkTicketAdd.getLocalOrderNo());
        result.put("shippingFee", NumberUtil2.toDbString(sdkTicketAdd.getShippingFee()));
        result.put("saleGuiderList", gson.toJson(sdkTicketAdd.getSaleGuiderList()));
        result.put("gratuity", NumberUtil2.toDbString(sdkTicketAdd.getGratuity()));
        result.put("creditAmount", NumberUtil2.toDbString(sdkTicketAdd.getCreditAmount()));
        result.put("ticketNextConsumptionReminder", gson.toJson(sdkTicketAdd.getSdkTicketNextConsumptionReminder()));

        // tables is put only when at least one table resolves, so an unresolved placement leaves
        // the schema default '[]' instead of the text null.
        List<SdkRestaurantTable> tables = resolveRestaurantTables(sdkTicketAdd.getTicketOnTable());
        if (tables != null)
            result.put("tables", gson.toJson(tables));

        // markNo is the TicketOnTable card number, or null when the payload has no table.
        String markNo = tableCardNoOf(sdkTicketAdd.getTicketOnTable());
        result.put("markNo", markNo);

        result.put("pointExchangeRuleUserId", sdkTicketAdd.getPointExchangeRuleUserId());
        result.put("pointExchangeRuleUid", sdkTicketAdd.getPointExchangeRuleUid());
        result.put("pointExchangeQuantity", sdkTicketAdd.getPointExchangeQuantity());
        result.put("discountDetails", gson.toJson(sdkTicketAdd.getDiscountDetails(), new TypeToken<ArrayList<TicketDiscountDetailDto>>() {
        }.getType()));
        result.put("originalTotalAmount", NumberUtil2.toDbString(sdkTicketAdd.getOriginalTotalAmount()));
        result.put("shippingFeeOrign", NumberUtil2.toDbString(sdkTicketAdd.getShippingFeeOrign()));
        result.put("notNeedRewardPoint", sdkTicketAdd.getNotNeedRewardPoint());

        result.put("cashCouponPaySummary", gson.toJson(sdkTicketAdd.getCashCouponPaySummary()));
        result.put("isSelfCashiering", sdkTicketAdd.getIsSelfCashiering());
        result.put("selfServiceOrderId", sdkTicketAdd.getSelfServiceOrderId());
        result.put("selfServiceOrderIds", gson.toJson(sdkTicketAdd.getSelfServiceOrderIds()));
        // The hang flag follows the hang time: a non-empty hangDatetime stores the time and
        // isHangReceipt 1, anything else stores isHangReceipt 0.
        if (!TextUtils.isEmpty(sdkTicketAdd.getHangDatetime())) {
            result.put("hangDatetime", sdkTicketAdd.getHangDatetime());
            result.put("isHangReceipt", 1);
        } else {
            // 确保指定了默认值
            result.put("isHangReceipt", 0);
        }
        result.put("ticketGroupUid", sdkTicketAdd.getTicketGroupUid());
        result.put("selfServiceOrderSimpleInfos", gson.toJson(sdkTicketAdd.getSelfServiceOrderSimpleInfos()));
        result.put("isWholeTicketRefund", sdkTicketAdd.getIsWholeTicketRefund());
        result.put("allProductHasRefund", sdkTicketAdd.getAllProductHasRefund());
        result.put("completeType", sdkTicketAdd.getCompleteType());
        result.put("hangOrderTempUids", gson.toJson(sdkTicketAdd.getHangOrderTempUids()));

        return result;
    }

    /**
     * Maps a full Ticket to a row for insertTicket and editTicket. Because editTicket updates with
     * these values, a column left out keeps its stored value on update and gets the schema default
     * on insert; that holds for uploadCount, which is never put, and for cashierUid,
     * appointmentUids, packageFee, productOrderPackages, taxFeeOrign, coverChargeOrign and
     * serviceFeeOrign when they are null or empty. getSdkCustomer() must be non-null.
     */
    private ContentValues ticketToValues(Ticket ticket) {
        ContentValues value = new ContentValues();

        SdkTicket sdkTicket = ticket.getSdkTicket();
        value.put("userId", 0);
        value.put("uid", sdkTicket.getUid());
        AppLog.debug("QQQQQQ deliveryId = " + sdkTicket.getSdkTicketDeliveryType());
        // A null delivery type is stored as 0.
        value.put("deliveryId", Long.valueOf(sdkTicket.getSdkTicketDeliveryType() == null ? 0L : sdkTicket.getSdkTicketDeliveryType().getId()));
        value.put("sn", sdkTicket.getSn());
        value.put("datetime", sdkTicket.getDatetime());
        value.put("totalAmount", NumberUtil2.toDbString(sdkTicket.getTotalAmount()));
        value.put("totalProfit", NumberUtil2.toDbString(sdkTicket.getTotalProfit()));
        value.put("discount", NumberUtil2.toDbString(sdkTicket.getDiscount()));
        value.put("rounding", NumberUtil2.toDbString(sdkTicket.getRounding()));
        value.put("payMethod", sdkTicket.getPayMethod());
        value.put("reversed", sdkTicket.getReversed());
        value.put("locked", sdkTicket.getLocked());
        value.put("refund", sdkTicket.getRefund());
        if (sdkTicket.getSdkCashier() != null) {
            value.put("cashierUid", sdkTicket.getSdkCashier().getUid());
        }
        AppLog.debug("DDDDDD getSdkCustomer.uid=" + sdkTicket.getSdkCustomer().getUid());
        value.put("customerUid", sdkTicket.getSdkCustomer().getUid());

        value.put("takeMoney", NumberUtil2.toDbString(ticket.getTakeMoney()));
        value.put("changeMoney", NumberUtil2.toDbString(ticket.getChangeMoney()));
        value.put("customerBalance", NumberUtil2.toDbString(ticket.getCustomerBalance()));
        value.put("customerPoint", NumberUtil2.toDbString(ticket.getCustomerPoint()));
        // sentState and printState come from the Ticket as they are, so an insert stores whatever
        // states the caller set.
        value.put("sentState", ticket.getSentState());
        value.put("printState", ticket.getPrintedState());
        AppLog.debug("KKKKKKKDDD webOrderNo = " + sdkTicket.getWebOrderNo());
        value.put("webOrderNo", sdkTicket.getWebOrderNo());
        value.put("lakalaOrderNo", sdkTicket.getLakalaOrderNo());
        value.put("sellTicketUid", ticket.getSellTicketUid());
        value.put("alreadyCalculatePointToMoney", ticket.getAlreadyCalculatePointToMoney());
        value.put("customerRewardPoint", NumberUtil2.toDbString(ticket.getCustomerRewardPoint()));
        value.put("reverCashierUid", ticket.getReverCashierUid());
        value.put("reverTime", ticket.getReverTime());
        value.put("reverRemark", ticket.getReverRemark());
        value.put("appliedMoneyFromCustomerPoint", NumberUtil2.toDbString(ticket.getAppliedMoneyFromCustomerPoint()));
        value.put("markNo", ticket.getMarkNO());
        // Unlike addToValues, tables is always written, so a null list becomes the text null.
        value.put("tables", gson.toJson(ticket.getSdkRestaurantTables()));
        value.put("remark", ticket.getRemark());
        value.put("taxFee", NumberUtil2.toDbString(sdkTicket.getTaxFee()));
        value.put("serviceFee", NumberUtil2.toDbString(sdkTicket.getServiceFee()));
        value.put("peopleNum", sdkTicket.getPeopleNum());
        value.put("spendOutStore", sdkTicket.getSpendOutStore());
        value.put("sdkGuider", gson.toJson(ticket.getSdkGuider()));
        value.put("userTicketTagUids", gson.toJson(ticket.getUserTicketTagUids()));
        value.put("surchargeAmount", NumberUtil2.toDbString(ticket.getSurchargeAmount()));
        value.put("stockFlowType", ticket.getStockFlowType());
        value.put("prePay", ticket.getPrePay());
        AppLog.debugTag("chl", "insert ticket  prepay = == " + ticket.getPrePay());
        value.put("warehouseUserId", ticket.getWarehouseUserId());
        value.put("warehouseUserName", ticket.getWarehouseUserName());
        value.put("externalOrderNo", ticket.getExternalOrderNo());
        value.put("localOrderNo", ticket.getLocalOrderNo());
        value.put("isHangReceipt", ticket.getIsHangReceipt());
        value.put("shippingFee", NumberUtil2.toDbString(sdkTicket.getShippingFee()));
        value.put("pickupType", ticket.getPickupType());
        value.put("saleGuiderList", gson.toJson(ticket.getSaleGuiderList()));
        value.put("hangOrderTempUids", gson.toJson(ticket.getHangOrderTempUids()));
        value.put("gratuity", NumberUtil2.toDbString(sdkTicket.getGratuity()));
        value.put("creditAmount", NumberUtil2.toDbString(sdkTicket.getCreditAmount()));
        value.put("ticketCustomerPassProductCostPrints", gson.toJson(ticket.getTicketCustomerPassProductCostPrints()));
        value.put("ticketNextConsumptionReminder", gson.toJson(sdkTicket.getSdkTicketNextConsumptionReminder()));
        value.put("pointExchangeRuleUserId", sdkTicket.getPointExchangeRuleUserId());
        value.put("pointExchangeRuleUid", sdkTicket.getPointExchangeRuleUid());
        value.put("pointExchangeQuantity", sdkTicket.getPointExchangeQuantity());
        // The explicit list type keeps the element type for Gson; buildTicket and queryTicketAdds
        // read it back with the same TypeToken.
        value.put("discountDetails", gson.toJson(sdkTicket.getDiscountDetails(), new TypeToken<ArrayList<TicketDiscountDetailDto>>() {
        }.getType()));
        value.put("originalTotalAmount", NumberUtil2.toDbString(sdkTicket.getOriginalTotalAmount()));
        value.put("totalOriginalMoneyWithTax", NumberUtil2.toDbString(sdkTicket.getTotalOriginalMoneyWithTax()));
        value.put("shippingFeeOrign", NumberUtil2.toDbString(sdkTicket.getShippingFeeOrign()));
        value.put("notNeedRewardPoint", ticket.getNotNeedRewardPoint());
        value.put("cashCouponPaySummary", gson.toJson(ticket.getCashCouponPaySummary()));
        value.put("reservationTime", ticket.getReservationTime());
        // Customer number and tel are copied into the ticket row so the keyword searches can match
        // them with LIKE; createTable indexes both.
        value.put("customerNumber", sdkTicket.getSdkCustomer().getNumber());
        value.put("customerTel", sdkTicket.getSdkCustomer().getTel());
        value.put("isSelfCashiering", ticket.getIsSelfCashiering());
        value.put("usePrepareCoupons", gson.toJson(ticket.getUsePrepareCoupons()));
        value.put("selfServiceOrderId", ticket.getSelfServiceOrderId());
        value.put("inStoreTime", ticket.getInStoreTime());
        if (CollectionUtil.isNotEmpty(ticket.getAppointmentUids())) {
            value.put("appointmentUids", gson.toJson(ticket.getAppointmentUids()));
        }
        value.put("isWholeTicketRefund", sdkTicket.getIsWholeTicketRefund());
        if (sdkTicket.getPackageFee() != null) {
            value.put("packageFee", NumberUtil2.toDbString(sdkTicket.getPackageFee()));
        }
        if (CollectionUtil.isNotEmpty(ticket.getProductOrderPackages())) {
            value.put("productOrderPackages", gson.toJson(ticket.getProductOrderPackages()));
        }
        value.put("selfServiceOrderIds", gson.toJson(ticket.getSelfServiceOrderIds()));
        // Boolean stored as 1 or 0, matching the == 1 test in buildTicket.
        value.put("isExchangeMode", ticket.getIsExchangeMode() ? 1 : 0);
        value.put("ticketGroupUid", ticket.getTicketGroupUid());
        value.put("hangDatetime", ticket.getHangDatetime());
        value.put("webOriginalOrderSource", ticket.getWebOriginalOrderSource());
        value.put("webOriginalDeliveryType", ticket.getWebOriginalDeliveryType());
        if (sdkTicket.getTaxFeeOrign() != null) {
            value.put("taxFeeOrign", NumberUtil2.toDbString(sdkTicket.getTaxFeeOrign()));
        }
        value.put("customerBalanceUsedLog", ticket.getCustomerBalanceUsedLog());
        value.put("tableQuantity", ticket.getTableQuantity());
        value.put("selfServiceOrderSimpleInfos", gson.toJson(ticket.getSelfServiceOrderSimpleInfos()));
        value.put("allProductHasRefund", sdkTicket.getAllProductHasRefund());
        value.put("completeType", sdkTicket.getCompleteType());
        value.put("selfServiceOrderExtData", ticket.getSelfServiceOrderExtData());
        if (sdkTicket.getCoverChargeOrign() != null) {
            value.put("coverChargeOrign", NumberUtil2.toDbString(sdkTicket.getCoverChargeOrign()));
        }
        if (sdkTicket.getServiceFeeOrign() != null) {
            value.put("serviceFeeOrign", NumberUtil2.toDbString(sdkTicket.getServiceFeeOrign()));
        }
        value.put("extInfo", ticket.getExtInfo());

        return value;
    }

    /**
     * Sums discount amounts per discountType from a JSON array of SdkDiscountDetail. Each item
     * uses discountTotalAmount, else discountAmount, as an absolute value; items with no type or
     * no amount are skipped. Example: entries A total -3, A total null amount 2, B with both null
     * give A 5 and no B. Empty input gives an empty map; a parse or runtime error returns whatever
     * was summed before it.
     */
    private Map<String, BigDecimal> parseDiscountTotals(String discountStr) {
        // 按 discountType 汇总优惠金额
        Map<String, BigDecimal> discountMap = new HashMap<>(8);

        if (TextUtils.isEmpty(discountStr)) {
            return discountMap;
        }

        try {
            Type discountListType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
            }.getType();
            // 反序列化明细
            List<SdkDiscountDetail> discounts = gson.fromJson(discountStr, discountListType);
            // A null or empty parsed list returns the empty map.
            if (!CollectionUtil.isNotEmpty(discounts)) {
                return discountMap;
            }

            for (SdkDiscountDetail item : discounts) {
                if (item == null || TextUtils.isEmpty(item.getDiscountType())) {
                    continue;
                }

                BigDecimal discountTotalAmount = item.getDiscountTotalAmount();
                if (discountTotalAmount == null) {
                    discountTotalAmount = item.getDiscountAmount();
                }

                if (discountTotalAmount == null) {
                    continue;
                }
                // 优惠金额取绝对值
                discountTotalAmount = discountTotalAmount.abs();

                // The first amount for a type is stored as is; later ones are added to it.
                BigDecimal temp = discountMap.get(item.getDiscountType());
                if (temp == null) {
                    discountMap.put(item.getDiscountType(), discountTotalAmount);
                    continue;
                }

                discountMap.put(item.getDiscountType(), temp.add(discountTotalAmount));
            }
        } catch (Exception ex) {
            // 解析失败时返回已汇总的部分
        }

        return discountMap;
    }

    /**
     * 查询表的全部字段名，以逗号分隔
     */
    private String getTableColumns(String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            StringBuilder columns = new StringBuilder();
            // table_info returns one row per column with its name in the name column.
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (columns.length() > 0) {
                    columns.append(',');
                }
                columns.append(cursor.getString(nameIndex));
            }
            return columns.toString();
        } catch (Exception e) {
            AppLogger.getInstance().logError("查询表字段失败：table=", tableName, ", error=", e);
            return "query_column_error";
        } finally {
            DatabaseHelper.closeCursor(cursor);
        }
    }

    /**
     * 根据开台信息在餐区中找出对应的桌台
     */
    private List<SdkRestaurantTable> resolveRestaurantTables(TicketOnTable ticketOnTable) {
        // Finds the SdkRestaurantTable objects for a TicketOnTable among the in-memory
        // AppState.restaurantAreas. It returns null when the areas are not loaded, the ticket has
        // no table, the table or area uid is null, or nothing matches; a non-null result always
        // holds at least one table.
        if (AppState.restaurantAreas == null) {
            return null;
        }
        if (ticketOnTable == null) {
            return null;
        }

        List<SdkRestaurantTable> tables = new ArrayList<>();
        // Both uids must be set before any area is searched; otherwise the result is null.
        if (ticketOnTable.getTableUid() != null && ticketOnTable.getTableAreaUid() != null) {
            for (SdkRestaurantArea area : AppState.restaurantAreas) {
                // 多桌台时按名称逐个匹配
                if (ticketOnTable.getDetails() != null && ticketOnTable.getDetails().size() > 1) {
                    // With more than one detail every area is visited (continue), and each detail
                    // whose area uid equals the area adds every table there with the same name.
                    // Example: details A1 in area 5 and B2 in area 7 collect A1 while visiting
                    // area 5 and B2 while visiting area 7, in area order.
                    for (TicketOnTable detail : ticketOnTable.getDetails()) {
                        if (area.getUid() == detail.getTableAreaUid().longValue()) {
                            for (SdkRestaurantTable table : area.getSdkRestaurantTables()) {
                                if (detail.getTableName() != null && detail.getTableName().equals(table.getName())) {
                                    tables.add(table);
                                }
                            }
                        }
                    }
                    continue;
                }

                // Single table: the first area with the matching uid is searched for the table
                // uid, and the outer loop ends after that area whether or not the table was found.
                if (area.getUid() == ticketOnTable.getTableAreaUid().longValue()) {
                    for (SdkRestaurantTable table : area.getSdkRestaurantTables()) {
                        if (table.getUid() == ticketOnTable.getTableUid().longValue()) {
                            tables.add(table);
                            break;
                        }
                    }
                    break;
                }
            }
        }

        // An empty match is reported as null, never as an empty list.
        if (!tables.isEmpty()) {
            return tables;
        }
        return null;
    }

    /**
     * 判断是否存在指定uid和sentState的单据
     *
     * @param ticketUid
     * @param sentState
     * @return
     */
    public boolean existsByUidAndState(long ticketUid, int sentState) {
        // Existence check reading only id with LIMIT 1; supplementTicket uses it with sentState
        // 15.
        boolean result = false;
        Cursor cursor = db.query("ticket", new String[]{"id"}, "uid=? AND sentState=?", new String[]{ticketUid + "", sentState + ""}, null, null, null, "1");

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }


    /**
     * 通过订单号判断单据是否存在
     *
     * @param webOrderNo
     * @return
     */
    public boolean existsByWebOrderNo(String webOrderNo) {
        // Same one-row existence check keyed on webOrderNo, which createTable indexes.
        boolean result = false;

        Cursor cursor = db.query("ticket", new String[]{"id"}, "webOrderNo=?", new String[]{webOrderNo}, null, null, null, "1");
        if (cursor != null) {
            result = cursor.getCount() > 0;
            cursor.close();
        }

        return result;
    }

    /**
     * Existence check by sn, which createTable also indexes.
     */
    public boolean existsBySn(String sn) {
        boolean result = false;

        Cursor cursor = db.query("ticket", new String[]{"id"}, "sn=?", new String[]{sn}, null, null, null, "1");
        if (cursor != null) {
            result = cursor.getCount() > 0;
            cursor.close();
        }

        return result;
    }

    /**
     * 查询单据列表游标
     *
     * @param searchSn            搜索关键字
     * @param ticketGroupUid      单据分组uid，仅在未输入关键字时生效
     * @param isHangReceiptCaller 为false时搜索不限开始时间
     * @return
     */
    public Cursor searchTicketCursor(String searchSn, long ticketGroupUid, boolean isHangReceiptCaller) {

        // Builds the WHERE clause and arguments for the ticket list cursor and runs it through
        // queryCursor, so rows come back newest first with the narrow list projection.
        // Placeholders are positional: the start datetime, the three excluded sentState values 10,
        // 15 and 12, then in keyword mode eight copies of the pattern, twelve arguments in all.
        String selection;
        String[] selectionArgs;

        // The default lower bound uses the same retention days as deleteExpiredTickets.
        String beginDatetime = DateUtil.offsetDatetime(getTicketSaveDays());

        String payMethodWhereAddstr = " AND sentState NOT IN (?,?,?)";
        // 未输入关键字时查询保留期内的单据
        if (TextUtils.isEmpty(searchSn)) {
            // With a group uid the list narrows to non-reversed tickets of that group; the uid is
            // a long, so concatenating it cannot break the quoting. Both branches drop sn values
            // ending in 9999.
            if (ticketGroupUid != 0) {
                selection = "reversed=0 AND datetime>=? AND sn NOT LIKE '%9999' AND ticketGroupUid=" + ticketGroupUid + payMethodWhereAddstr;
            } else {
                selection = "datetime>=? AND sn NOT LIKE '%9999'" + payMethodWhereAddstr;
            }
            selectionArgs = new String[]{beginDatetime, "10", "15", "12"};
        } else {
            // Keyword search ignores the retention window unless a hang-receipt caller asked for
            // it; the epoch start admits every stored datetime.
            if (!isHangReceiptCaller) {
                beginDatetime = "1970-01-01 00:00:00";
            }
            // Wrapping the keyword in % makes each LIKE a substring match: 123 becomes %123%. The
            // payment subquery also finds tickets whose payment rows carry a matching local or
            // external order number.
            String searchSnLike = "%" + searchSn + "%";
            selection = "datetime>=?" + payMethodWhereAddstr + " AND (sn like ?" + " OR webOrderNo like ?" + " OR customerNumber like ?" + " OR customerTel like ?" + " OR localOrderNo like ?" + " OR externalOrderNo like ?" + " OR sn IN (" + "SELECT sn FROM payment" + " WHERE localOrderNo like ?" + " OR externalOrderNo like ?" + "))";
            selectionArgs = new String[]{beginDatetime, "10", "15", "12", searchSnLike, searchSnLike, searchSnLike, searchSnLike, searchSnLike, searchSnLike, searchSnLike, searchSnLike};
        }

        return queryCursor(selection, selectionArgs);
    }

    /**
     * 查询未冲正单据列表游标
     *
     * @return
     */
    public Cursor searchReversedTicketCursor(String searchSn, long ticketGroupUid, boolean isHangReceiptCaller) {
        // Same shape as searchTicketCursor, but every branch binds reversed=0, and keyword mode
        // matches only sn, webOrderNo, customerNumber and customerTel, with no order-number or
        // payment lookup.
        String selection;
        String[] selectionArgs;

        String beginDatetime = DateUtil.offsetDatetime(getTicketSaveDays());

        String payMethodWhereAddstr = " AND sentState NOT IN (?,?,?)";
        // 未输入关键字时查询保留期内的单据
        if (TextUtils.isEmpty(searchSn)) {
            selection = "reversed=? AND datetime>=? AND sn NOT LIKE '%9999'" + payMethodWhereAddstr;
            selectionArgs = new String[]{"0", beginDatetime, "10", "15", "12"};

            // The group filter is spliced in by replacing the sn fragment, so that fragment must
            // stay exactly as written in the selection above or the replace silently does nothing.
            if (ticketGroupUid != 0) {
                selection = selection.replace("sn NOT LIKE '%9999'", "sn NOT LIKE '%9999' AND ticketGroupUid=" + ticketGroupUid);
            }
        } else {
            if (!isHangReceiptCaller) {
                beginDatetime = "1970-01-01 00:00:00";
            }
            String searchSnLike = "%" + searchSn + "%";
            // Nine arguments in placeholder order: the reversed value, the start, the three
            // excluded states and four keyword patterns.
            selection = "reversed=? AND " + "datetime>=?" + payMethodWhereAddstr + " AND (sn like ?" + " OR webOrderNo like ?" + " OR customerNumber like ?" + " OR customerTel like ?)";
            selectionArgs = new String[]{"0", beginDatetime, "10", "15", "12", searchSnLike, searchSnLike, searchSnLike, searchSnLike};
        }

        return queryCursor(selection, selectionArgs);
    }

    /**
     * Purges tickets older than the retention cutoff whose sentState is 0, 2 or 4, along with
     * their item, subsidy, payment operate log and payment rows. The cutoff is midnight of the
     * offset date compared as text, which orders correctly only for datetimes in the same
     * yyyy-MM-dd HH:mm:ss form.
     */
    public void deleteExpiredTickets() {
        // 通过数据库设置里的ticketSaveTimeValue来获取需要保留的单据日期
        int ticketSaveTimeValue = getTicketSaveDays();
        AppLog.debug("jcs---->ticketSaveTimeValue=" + ticketSaveTimeValue);
        // 比较日期
        String comparisonDate = DateUtil.offsetDate(ticketSaveTimeValue);

        // 条件是ticketItem所属的ticket是需要删除的ticket
        String whereStr = " ticketUid IN (SELECT uid FROM ticket WHERE datetime<'" + comparisonDate + " 00:00:00' AND (sentState=0 OR sentState=2 OR sentState=4))";
        // Child tables go first because their WHERE clauses find parents by subquery on ticket;
        // deleting the tickets first would leave these rows unmatched and never removed. No
        // transaction wraps the steps, so a failure part way leaves the earlier deletes in place.
        db.delete("ticketitem", whereStr, null);
        db.delete("subsidyticket", whereStr, null);
        db.delete("ticketpaymentoperatelog", whereStr, null);

        // 条件是payment所属的ticket是需要删除的ticket
        whereStr = " sn IN (SELECT sn FROM ticket WHERE datetime<'" + comparisonDate + " 00:00:00' AND (sentState=0 OR sentState=2 OR sentState=4))";
        // payment rows are tied to tickets by sn rather than uid, hence the second subquery.
        db.delete("payment", whereStr, null);

        // 删除满足条件超出指定时间的所有ticket
        whereStr = "datetime<? AND (sentState=? OR sentState=? OR sentState=?)";
        // This delete binds its values, while the child deletes above embed the same cutoff text
        // directly.
        db.delete("ticket", whereStr, new String[]{comparisonDate + " 00:00:00", String.valueOf(0), String.valueOf(2), String.valueOf(4)});
    }

    /**
     * Creates the ticket table and its indexes when absent and makes sure extInfo exists. It first
     * reassigns db, so the singleton uses whatever database DatabaseHelper returns now. CREATE
     * TABLE IF NOT EXISTS leaves an existing table unchanged, which is why the added column goes
     * through addColumn. Always returns true.
     */
    public boolean createTable() {
        /**
         * uid:单据uid sn：单据编号 datetime：单据产生时间 totalAmount：总销售额
         * totalProfit：单据利润 discount：折价金额 rounding：抹零 payMethod：支付方式
         * reversed：是否冲正 locked：是否锁定
         * cashierUid：营业员 customerUid：会员 takeMoney：顾客给的钱 changeMoney：找零
         * sentState：发送状态 printState：打印状态
         */
        db = DatabaseHelper.getDatabase();
        // UNIQUE(uid) makes a second insert with the same uid fail, which insertTicket reports as
        // count -1. The positional reads in buildTicket, readTicketsWithoutDetails and
        // queryTicketAdds depend on this column order up to shippingFee.
        db.execSQL("CREATE TABLE IF NOT EXISTS ticket (" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "userId INTEGER," + "uid INTEGER," + "deliveryId INTEGER," + "sn TEXT," + "datetime TEXT," + "totalAmount DECIMAL," + "totalProfit DECIMAL," + "discount DECIMAL," + "rounding DECIMAL," + "payMethod TEXT," + "reversed INTEGER DEFAULT 0," + "locked INTEGER DEFAULT 0," + "refund INTEGER DEFAULT 0," + "cashierUid INTEGER," + "customerUid INTEGER," + "takeMoney DECIMAL," + "changeMoney DECIMAL," + "customerBalance DECIMAL," + "customerPoint DECIMAL," + "sentState INTEGER," + "printState INTEGER," + "webOrderNo TEXT," + "lakalaOrderNo TEXT," + "remark VCHAR(256)," + "sellTicketUid INT(19)," + "alreadyCalculatePointToMoney TINYINT(2) DEFAULT 0," + "customerRewardPoint DECIMAL DEFAULT 0," + "reverCashierUid INT(19) DEFAULT 0," + "reverTime VARCHAR(19)," + "reverRemark VARCHAR(200)," + "appliedMoneyFromCustomerPoint DECIMAL DEFAULT 0," + "markNo VARCHAR(32) DEFAULT ''," + "tables TEXT DEFAULT '[]'," + "taxFee DECIMAL," + "serviceFee DECIMAL," + "peopleNum INTEGER DEFAULT NULL," + "spendOutStore INT(2) DEFAULT 0," + "sdkGuider TEXT DEFAULT NULL," + "userTicketTagUids TEXT DEFAULT NULL," + "surchargeAmount DECIMAL," + "stockFlowType INT DEFAULT 1," + "prePay INTEGER DEFAULT 0," + "warehouseUserId INTEGER," + "warehouseUserName TEXT," + "externalOrderNo TEXT," + "localOrderNo TEXT," + "isHangReceipt INT DEFAULT 0," + "shippingFee DECIMAL," + "pickupType TINYINT DEFAULT 0," + "saleGuiderList TEXT DEFAULT NULL," + "hangOrderTempUids TEXT DEFAULT NULL," + "gratuity DECIMAL," + "creditAmount DECIMAL," + "ticketCustomerPassProductCostPrints TEXT DEFAULT NULL," + "ticketNextConsumptionReminder TEXT DEFAULT NULL," + "extInfo TEXT DEFAULT NULL," + "uploadCount INT DEFAULT 0," + "pointExchangeRuleUserId INT(10) NOT NULL DEFAULT 0," + "pointExchangeRuleUid BIGINT(19) NOT NULL DEFAULT 0," + "pointExchangeQuantity INT DEFAULT 0," + "discountDetails TEXT DEFAULT '[]'," + "originalTotalAmount DECIMAL," + "totalOriginalMoneyWithTax DECIMAL," + "shippingFeeOrign DECIMAL," + "notNeedRewardPoint INTEGER DEFAULT NULL," + "isSelfCashiering INT(2) DEFAULT 0," + "cashCouponPaySummary TEXT DEFAULT NULL," + "reservationTime TEXT," + "usePrepareCoupons TEXT DEFAULT NULL," + "customerNumber TEXT," + "customerTel TEXT," + "selfServiceOrderId INTEGER DEFAULT NULL," + "inStoreTime CHAR(19) DEFAULT NULL," + "appointmentUids VARCHAR(512) DEFAULT NULL," + "isWholeTicketRefund INTEGER DEFAULT NULL," + "packageFee DECIMAL DEFAULT NULL," + "productOrderPackages TEXT," + "selfServiceOrderIds VARCHAR(512)," + "isExchangeMode TINYINT(2) DEFAULT 0," + "ticketGroupUid INTEGER DEFAULT 0," + "hangDatetime TEXT DEFAULT NULL," + "webOriginalOrderSource VARCHAR DEFAULT NULL," + "webOriginalDeliveryType INTEGER DEFAULT 0," + "taxFeeOrign DECIMAL DEFAULT NULL," + "customerBalanceUsedLog TEXT," + "tableQuantity INTEGER DEFAULT NULL," + "selfServiceOrderSimpleInfos VARCHAR DEFAULT NULL," + "allProductHasRefund INTEGER DEFAULT NULL," + "completeType INTEGER DEFAULT NULL," + "selfServiceOrderExtData TEXT," + "coverChargeOrign DECIMAL DEFAULT NULL," + "serviceFeeOrign DECIMAL DEFAULT NULL," + "UNIQUE(uid)" + ");");

        // The indexes cover columns used in WHERE and ORDER BY clauses here: datetime, sn,
        // sentState, reversed, webOrderNo, customer number, tel and uid, ticketGroupUid and
        // sellTicketUid. IF NOT EXISTS checks by name, so renaming an index creates a second one
        // rather than replacing it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketSnIdx` ON `ticket` (`datetime`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketDatetimeIdx` ON `ticket` (`sn`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketSentStateIdx` ON `ticket` (`sentState`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketReversedIdx` ON `ticket` (`reversed`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketWebOrderNoIdx` ON `ticket` (`webOrderNo`);");

        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketCustomerNumberIdx` ON `ticket` (`customerNumber`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketCustomerTelIdx` ON `ticket` (`customerTel`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketCustomerUidIdx` ON `ticket` (`customerUid`);");

        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketTicketGroupUidIdx` ON `ticket` (`ticketGroupUid`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketTicketSellTicketUidIdx` ON `ticket` (`sellTicketUid`);");

        DatabaseHelper.addColumn("ticket", "extInfo", "TEXT", "NULL");
        return true;
    }

    /**
     * 按单据更新信息修改支付方式及单据的部分字段
     */
    public synchronized void updateTicketInfo(TicketUpdateItem item) {
        // Partial update from a TicketUpdateItem. Payment rows are updated first by sn, then only
        // the fields the item supplies are written to the ticket row. Empty strings count as not
        // supplied for the order numbers, remark and markNo, so these cannot be cleared here;
        // extInfo is checked only for null, so an empty string is written. No update runs when
        // nothing was supplied.
        if (item.getUpdateSdkTicketPayments() != null) {
            for (SdkTicketPayment payment : item.getUpdateSdkTicketPayments()) {
                PaymentRecordManager.getInstance().update(payment, item.getSn());
            }
        }

        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(item.getLocalOrderNo())) {
            values.put("localOrderNo", item.getLocalOrderNo());
        }
        if (!TextUtils.isEmpty(item.getExternalOrderNo())) {
            values.put("externalOrderNo", item.getExternalOrderNo());
        }
        if (!TextUtils.isEmpty(item.getRemarksStr())) {
            values.put("remark", item.getRemarksStr());
        }
        // completeType takes the item's force-complete value whenever it is non-null.
        if (item.isForceComplete() != null) {
            values.put("completeType", item.isForceComplete());
        }
        if (item.getCashCouponPaySummary() != null) {
            values.put("cashCouponPaySummary", gson.toJson(item.getCashCouponPaySummary()));
        }
        if (item.getExtInfo() != null) {
            values.put("extInfo", item.getExtInfo());
        }
        if (!TextUtils.isEmpty(item.getMarkNo())) {
            values.put("markNo", item.getMarkNo());
        }
        if (values.size() > 0) {
            // Keyed by uid while the payment updates above used sn, so the item's uid and sn must
            // name the same ticket.
            db.update("ticket", values, "uid=?", new String[]{"" + item.getTicketUid()});
        }
    }

    /**
     * 根据uid执行update，修改的字段除uid外所有字段
     */
    public synchronized void editTicket(Ticket data) {
        // Overwrites the row for the ticket's uid with ticketToValues, so every column that method
        // puts is replaced and the ones it leaves out keep their stored value. A uid with no row
        // updates nothing and inserts nothing.
        SdkTicket sdkTicket = data.getSdkTicket();
        AppLog.debug("RRRRR editData, uid = " + sdkTicket.getUid());
        AppLog.debug("DDDDDD NNNN state = " + data.getSentState());
        ContentValues value = ticketToValues(data);
        if (CollectionUtil.isNotEmpty(data.getAppointmentUids())) {
            value.put("appointmentUids", gson.toJson(data.getAppointmentUids()));
        }
        db.update("ticket", value, "uid=?", new String[]{sdkTicket.getUid() + ""});
    }

    /**
     * 更新单据金额
     */
    public synchronized void updateAmounts(Ticket data) {
        // Rewrites only totalAmount, takeMoney and gratuity for the uid; totalProfit and every
        // other column keep their stored values.
        SdkTicket item = data.getSdkTicket();
        AppLog.debug("RRRRR editData, uid = " + item.getUid());
        ContentValues values = new ContentValues();
        values.put("totalAmount", NumberUtil2.toDbString(item.getTotalAmount()));
        values.put("takeMoney", NumberUtil2.toDbString(data.getTakeMoney()));
        values.put("gratuity", NumberUtil2.toDbString(item.getGratuity()));
        db.update("ticket", values, "uid=?", new String[]{item.getUid() + ""});
    }

    /**
     * 按退货/冲正条件和时间区间统计单据总金额及单据数
     * <p>
     * 三个条件都不指定时直接返回 0
     */
    public Pair<BigDecimal, Integer> sumAmountAndCount(String startTime, String endTime, boolean needRefund0, boolean needRefund1Or3, boolean needReversed) {
        // Sums totalAmount and counts tickets in an inclusive datetime window. needRefund0 wins
        // and selects refund 0 with reversed 0; otherwise needRefund1Or3 selects refund 1 or 3
        // with reversed 0, or reversed 1 when needReversed is set too; needReversed alone selects
        // reversed 1. All three false returns (0, 0) without querying.
        BigDecimal totalAmount = BigDecimal.ZERO;
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();

        // 0. 必须在时间范围内
        selection.append("datetime >= ? AND datetime <= ?");
        args.add(startTime);
        args.add(endTime);

        // 1. 按照指定条件查询
        if (needRefund0) {
            // Refund 0 and reversed 0; the other two flags are not looked at in this branch.
            selection.append(" AND refund = ? AND reversed = ?");
            args.add("0");
            args.add("0");
        } else {
            if (needRefund1Or3) {
                selection.append(" AND (refund = ? OR refund = ?)");
                args.add("1");
                args.add("3");
                // Without needReversed refunds are limited to non-reversed tickets; with it, the
                // reversed=1 clause below applies instead.
                if (!needReversed) {
                    selection.append(" AND reversed = ?");
                    args.add("0");
                }
            }

            if (needReversed) {
                selection.append(" AND reversed = ?");
                args.add("1");
            }
        }

        int ticketCount = 0;

        // 2. 确保指定了查询条件
        if (!needRefund0 && !needRefund1Or3 && !needReversed) {
            return new Pair<>(totalAmount, 0);
        }

        // 3. 获取单据总金额以及计数
        Cursor cursor = db.query("ticket",
                new String[]{"SUM(totalAmount) as totalAmount", "COUNT(*) as ticketCount"},
                selection.toString(),
                args.toArray(new String[0]),
                null,
                null,
                null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // 获取单据总数
                    {
                        // Reads by alias; a missing column leaves the default of 0.
                        int ticketCountIndex = cursor.getColumnIndex("ticketCount");

                        if (ticketCountIndex > -1) {
                            ticketCount = cursor.getInt(ticketCountIndex);
                        }
                    }

                    // 获取单据总金额
                    if (ticketCount > 0) {
                        // SUM over zero rows is NULL, so the amount is read only when at least one
                        // ticket matched; it is read as text and converted by NumberUtil2, and
                        // stays ZERO when the value is null.
                        int totalAmountIndex = cursor.getColumnIndex("totalAmount");

                        if (totalAmountIndex > -1) {
                            String tempAmount = cursor.getString(totalAmountIndex);

                            if (tempAmount != null) {
                                totalAmount = NumberUtil2.toBigDecimal(tempAmount);
                            }
                        }

                    }
                }
            } finally {
                cursor.close();
            }
        }

        return new Pair<>(totalAmount, ticketCount);
    }

    /**
     * Reads only the appointmentUids JSON for one uid. Returns null when no row matches or the
     * column is empty or NULL, so callers must handle null as well as an empty list.
     */
    @Nullable
    public List<Long> getAppointmentUids(long ticketUid) {
        List<Long> appointmentUidList = null;
        String[] columns = {"appointmentUids"};
        String selection = "uid=?";
        String[] args = new String[]{ticketUid + ""};
        String limit = "1";
        Cursor cursor = db.query("ticket", columns, selection, args, null, null, null, limit);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String appointmentUidsListJson = cursor.getString(0);
                if (StringUtil.isNotEmpty(appointmentUidsListJson)) {
                    Type type = new TypeToken<List<Long>>() {
                    }.getType();
                    appointmentUidList = gson.fromJson(appointmentUidsListJson, type);
                }
            }
            cursor.close();
        }
        return appointmentUidList;
    }

    /**
     * 就餐人数总数
     * SUM(ticket.peopleNum) AS allPeopleNum
     *
     * @return
     */
    public int sumPeopleNum(String startDatetime, String endDatetime) {
        // Total peopleNum for tickets in the inclusive window, whatever their state or reversal
        // flag. Empty bounds return 0 without querying, and NULL peopleNum rows add nothing to
        // SUM.
        int allPeopleNum = 0;
        if (TextUtils.isEmpty(startDatetime) || TextUtils.isEmpty(endDatetime)) {
            return 0;
        }

        // Bounds are inclusive and compared as datetime text.
        String sql = "select SUM(ticket.peopleNum) AS allPeopleNum from ticket where datetime>=? AND datetime<=?";

        Cursor cursor = db.rawQuery(sql, new String[]{startDatetime, endDatetime});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                allPeopleNum = cursor.getInt(0);
            }
            cursor.close();
        }

        return allPeopleNum;
    }

    /**
     * Distinct ticket uids whose items carry a positive depositQuantity. Returns null when the
     * deposit setting is off and a list, possibly empty, when it is on, so null and empty mean
     * different things.
     */
    public List<Long> getDepositTicketUids() {
        List<Long> result = null;

        if (app.settings.AppSettings2.isEnbleDeposit()) {
            result = new ArrayList<>();
            // Reads ticketitem directly; IFNULL turns a NULL deposit quantity into 0, which fails
            // the > 0 test.
            String sql = "select DISTINCT ti.ticketUid from ticketitem ti where IFNULL(ti.depositQuantity, 0) > 0";
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    while (!cursor.isAfterLast()) {
                        long id = cursor.getLong(0);
                        result.add(id);
                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        }

        return result;
    }

    /**
     * Counts tickets in a sentState whose uploadCount is below 10, so a ticket that reached ten
     * attempts drops out until resetUploadCounts zeroes it. It fetches every matching id and
     * returns the cursor count.
     */
    public synchronized int countBySentState(int sentState) {
        int ticketCount = 0;
        Cursor cursor = db.query("ticket", new String[]{"id"}, "sentState=? AND uploadCount<10", new String[]{sentState + ""}, null, null, null);

        if (cursor != null) {
            ticketCount = cursor.getCount();
            cursor.close();
            AppLog.debugValue("getTicketConut = ", ticketCount);
            return ticketCount;
        }

        return ticketCount;
    }

    /**
     * 统计时间区间内挂账单据的金额（退货计为负数）及挂账单据个数
     */
    public Pair<BigDecimal, Integer> sumReceiptAmountAndCount(String startTime, String endTime) {
        // Totals hang receipts in an inclusive window with their refunds netted. A row qualifies
        // when it is not reversed and is either a hang receipt or a refund (1 or 3) whose
        // sellTicketUid points at one. Refund amounts are taken as -ABS, so their stored sign does
        // not matter; only non-refund hang receipts are counted. Example: a hang sale of 100 and
        // its refund of 40 give 60 and a count of 1.
        BigDecimal totalAmount = BigDecimal.ZERO;

        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return new Pair<>(totalAmount, 0);
        }

        // Both sums run over the same filtered rows in a single query.
        String[] columns = new String[]{
                "SUM(CASE WHEN refund = 1 OR refund = 3 THEN -ABS(totalAmount) ELSE totalAmount END) as allAmount",
                "SUM(CASE WHEN isHangReceipt = 1 AND refund != 1 AND refund != 3 THEN 1 ELSE 0 END) as receiptCount"
        };
        // The subquery looks up hang-receipt uids with no datetime limit, so a refund inside the
        // window is netted even when its sale lies outside it.
        String selection = "datetime>=? AND datetime<=? AND reversed!=? AND " + "(isHangReceipt=? OR " + "((refund=1 OR refund=3) AND sellTicketUid IN (SELECT uid FROM ticket WHERE isHangReceipt=?)))";
        String[] args = {startTime, endTime, "1", "1", "1"};

        int receiptCount = 0;

        Cursor cursor = db.query("ticket", columns, selection, args, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int totalCountIndex = cursor.getColumnIndex("receiptCount");

                    if (totalCountIndex > -1) {
                        receiptCount = cursor.getInt(totalCountIndex);
                    }

                    int totalAmountIndex = cursor.getColumnIndex("allAmount");

                    if (totalAmountIndex > -1) {
                        String tempAmount = cursor.getString(totalAmountIndex);

                        if (tempAmount != null) {
                            totalAmount = NumberUtil2.toBigDecimal(tempAmount);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return new Pair<>(totalAmount, receiptCount);
    }

    /**
     * 查询所有未上传单据
     */
    public List<SdkTicketAdd> listUnsentTickets() {
        // 5: a sent ticket reversed since (SellingManager.reverseTicket), its reverse not yet on the server
        return queryTicketAdds("sentState=? or sentState=? or sentState=?", new String[]{"6", "1", "5"}, Integer.MAX_VALUE);
    }

    /**
     * 查询时间区间内的未上传单据
     */
    public List<SdkTicketAdd> listUnsentInRange(String beginDateTime, String endDateTime) {
        // Unsent tickets in an inclusive window, meaning every sentState except 0, 2, 4 and 15.
        // Integer.MAX_VALUE is positive, so queryTicketAdds applies it as a LIMIT that caps
        // nothing in practice.
        return queryTicketAdds("(sentState<>? AND sentState<>? AND sentState<>? AND sentState<>?) AND datetime>=? AND datetime<=?", new String[]{"0", "2", "4", "15", beginDateTime, endDateTime}, Integer.MAX_VALUE);
    }

    /**
     * Counts tickets with sentState 15 in an inclusive window. It goes through queryCursor, so
     * with AppConfig.limitTicketQueries on the query carries LIMIT 10 and the count never exceeds
     * 10.
     */
    public int countInRange(String beginiDateTime, String endDateTime) {
        int result = 0;
        if (TextUtils.isEmpty(beginiDateTime) || TextUtils.isEmpty(endDateTime)) {
            return 0;
        }

        Cursor cursor = queryCursor("datetime>=? AND datetime<=? AND sentState==?", new String[]{beginiDateTime, endDateTime, "15"});
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * Per-promotion totals for one cashier from ticket items. For each item row with discount
     * types, every rule name in it adds the row's discount amount and quantity to the summary of
     * that name, and the ticket uid counts once per summary. Refunded items count negative; with
     * no endDatetime the window runs to now.
     */
    public List<PromotionSummary> getPromotionSummaries(long cashierUid, String beginDatetime, String endDatetime) {
        List<PromotionSummary> promotionSummaries = new ArrayList<>(14);
        if (TextUtils.isEmpty(endDatetime)) {
            endDatetime = TimeUtils.now();
        }

        // 只关心单据uid、退货标记、reverse标记、销售金额、数量、优惠明细
        String[] columns = new String[]{"t.uid", "t.reversed", "t.refund", "ti.totalAmount", "ti.quantity", "ti.discountTypes", "ti.discountDetails", "ti.sellAmount"};
        // The window is half open, start inclusive and end exclusive. Reversed tickets and
        // sentState 15 are left out, as are items whose discountTypes is null, empty, an empty
        // array or only NONE.
        String selection = "t.cashierUid=? AND t.reversed=0 AND t.sentState!=15 AND t.datetime>=? AND t.datetime<? AND (ti.discountTypes IS NOT NULL AND ti.discountTypes<>'' AND ti.discountTypes<>'[]' AND ti.discountTypes<>'[\"NONE\"]')";
        String[] args = new String[]{cashierUid + "", beginDatetime, endDatetime};

        Cursor cursor = db.query("ticket t JOIN ticketitem ti ON t.uid=ti.ticketUid", columns, selection, args, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // One TypeToken serves every row's discountTypes.
                Type type = new TypeToken<List<String>>() {
                }.getType();

                while (!cursor.isAfterLast()) {
                    // A：基本数据
                    long ticketUid = cursor.getLong(0);     // T.uid
                    int reversed = cursor.getInt(1);        // T.reversed
                    int refund = cursor.getInt(2);           // T.refund
                    // sellAmount holds ti.totalAmount and totalAmount holds ti.sellAmount, as the
                    // trailing notes show; the fallback below uses them in that pairing.
                    BigDecimal sellAmount = NumberUtil2.toBigDecimal(cursor.getString(3));      // TI.totalAmount
                    BigDecimal quantity = NumberUtil2.toBigDecimal(cursor.getString(4));                     // TI.quantity
                    List<String> discountTypes = gson.fromJson(cursor.getString(5), type);         // TI.discountTypes
                    String discountStr = cursor.getString(6);                                      // TI.discountDetails
                    BigDecimal totalAmount = NumberUtil2.toBigDecimal(cursor.getString(7));      // TI.sellAmount

                    // B：按优惠类型汇总的优惠明细
                    Map<String, BigDecimal> discountMap = parseDiscountTotals(discountStr);

                    // Rows whose discountTypes parse to an empty list add nothing.
                    if (CollectionUtil.isNotEmpty(discountTypes)) {
                        // C：按优惠规则汇总本单明细
                        for (String ruleName : discountTypes) {
                            // reversed is always 0 under the selection, so the sign follows refund
                            // parity: refund 1 or 3 makes amount and quantity negative, 0 or 2
                            // keeps them positive. Example: refund 1, rule amount 5, quantity 2
                            // adds -5 and -2.
                            boolean isReverse = (reversed + refund) % 2 == 1;

                            BigDecimal amount = discountMap.get(ruleName);
                            // When the details have no amount for this rule and it is the item's
                            // only rule, the amount is rebuilt as the absolute difference of
                            // ti.sellAmount and ti.totalAmount; with several rules a missing one
                            // adds zero, since one difference cannot be split among them.
                            if (amount == null) {
                                if (discountTypes.size() == 1) {
                                    // 没有明细金额时只能反算优惠金额，可能存在偏差
                                    amount = totalAmount.subtract(sellAmount).abs();
                                } else {
                                    amount = BigDecimal.ZERO;
                                }
                            }

                            if (isReverse) {
                                amount = amount.negate();
                            }

                            BigDecimal tempItemQty = isReverse ? quantity.negate() : quantity;
                            PromotionSummary summaryItem = new PromotionSummary();
                            summaryItem.setPromotionName(ruleName);
                            // The probe carries only the name, so finding an existing summary
                            // depends on PromotionSummary.equals matching by name; the linear
                            // indexOf keeps summaries in first-seen order.
                            int index = promotionSummaries.indexOf(summaryItem);
                            // A first sighting seeds the summary with this row's amount, quantity
                            // and a receipt count of 1.
                            if (index == -1) {
                                summaryItem.setAmount(amount);
                                summaryItem.setItemQty(tempItemQty);
                                summaryItem.setReceiptCnt(1);
                                summaryItem.getReceiptUids().add(ticketUid);
                                promotionSummaries.add(summaryItem);
                            } else {
                                summaryItem = promotionSummaries.get(index);
                                summaryItem.setAmount(summaryItem.getAmount().add(amount));
                                summaryItem.setItemQty(summaryItem.getItemQty().add(tempItemQty));
                                List<Long> receiptUids = summaryItem.getReceiptUids();
                                // A ticket with several discounted items adds each item's amount
                                // and quantity but raises receiptCnt only once per summary.
                                if (!receiptUids.contains(ticketUid)) {
                                    receiptUids.add(ticketUid);
                                    summaryItem.setReceiptCnt(summaryItem.getReceiptCnt() + 1);
                                }
                            }
                        }
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return promotionSummaries;
    }

    /**
     * Counts reversed tickets in sentState 8 or 5; like countBySentState it fetches the matching
     * ids and returns the cursor count, or 0 when no cursor comes back.
     */
    public synchronized int countReverseTickets() {
        int ticketCount = 0;
        Cursor cursor = db.query("ticket", new String[]{"id"}, "reversed=? AND (sentState=? OR sentState=?)", new String[]{"1", "8", "5"}, null, null, null);

        if (cursor != null) {
            ticketCount = cursor.getCount();
            cursor.close();
            AppLog.debugValue("getReverseTicketCount = ", ticketCount);
            return ticketCount;
        }

        return ticketCount;
    }

    /**
     * @param selection     查询条件
     * @param selectionArgs 查询条件参数
     * @param limit         查出来的结果limit个记录，小于等于0时不限制
     * @return
     */
    public List<SdkTicketAdd> queryTicketAdds(String selection, String[] selectionArgs, int limit) {
        // Builds SdkTicketAdd upload payloads from rows matching the selection, using the same
        // positional and named reads as buildTicket. Several fields are reshaped on the way: the
        // tables JSON into a TicketOnTable, package JSON into add items, payments with WeChat
        // coupon fees deducted, and shopping card costs merged per card uid. Each row also queries
        // payments, payment operate logs, card costs, prepaid costs and subsidies. A limit of 0 or
        // less means no LIMIT.
        List<SdkTicketAdd> result = new LinkedList<>();
        // A null projection returns every column, which the positional reads below require.
        Cursor ticketCursor = db.query("ticket", null, selection, selectionArgs, null, null, null, limit > 0 ? String.valueOf(limit) : null);

        if (ticketCursor != null) {
            if (ticketCursor.moveToFirst()) {
                while (!ticketCursor.isAfterLast()) {

                    long uid = ticketCursor.getLong(2);
                    ticketCursor.getInt(3);
                    String sn = ticketCursor.getString(4);
                    String datetime = ticketCursor.getString(5);
                    BigDecimal totalAmount = NumberUtil2.toBigDecimal(ticketCursor.getDouble(6));
                    BigDecimal totalProfit = NumberUtil2.toBigDecimal(ticketCursor.getDouble(7));
                    BigDecimal discount = NumberUtil2.toBigDecimal(ticketCursor.getDouble(8));
                    BigDecimal rounding = NumberUtil2.toBigDecimal(ticketCursor.getDouble(9));
                    ticketCursor.getString(10);
                    int reversed = ticketCursor.getInt(11);
                    int locked = ticketCursor.getInt(12);
                    int refund = ticketCursor.getInt(13);
                    long cashierUid = ticketCursor.getLong(14);
                    long customerUid = ticketCursor.getLong(15);
                    ticketCursor.getDouble(16);
                    ticketCursor.getDouble(17);
                    BigDecimal customerMoney = NumberUtil2.toBigDecimal(ticketCursor.getDouble(18));
                    BigDecimal customerPoint = NumberUtil2.toBigDecimal(ticketCursor.getDouble(19));
                    String webOrderNo = ticketCursor.getString(22);
                    ticketCursor.getString(23);
                    String remark = ticketCursor.getString(24);
                    long sellTicketUid = ticketCursor.getLong(25);
                    int alreadyCalculatePointToMoney = ticketCursor.getInt(26);
                    BigDecimal moneyFromCustomerPoint = NumberUtil2.toBigDecimal(ticketCursor.getDouble(31));

                    BigDecimal taxFee = NumberUtil2.toBigDecimal(ticketCursor.getDouble(34));
                    BigDecimal serviceFee = NumberUtil2.toBigDecimal(ticketCursor.getDouble(35));
                    Integer peopleNum = null;
                    // peopleNum and spendOutStore stay null for SQL NULL, as in buildTicket.
                    if (!ticketCursor.isNull(36)) {
                        peopleNum = ticketCursor.getInt(36);
                    }

                    Integer spendOutStore = null;
                    if (!ticketCursor.isNull(37)) {
                        spendOutStore = ticketCursor.getInt(37);
                    }

                    SdkGuider sdkGuider = null;
                    String sdkGuiderJson = ticketCursor.getString(38);
                    if (StringUtil.isNotEmpty(sdkGuiderJson)) {
                        sdkGuider = gson.fromJson(sdkGuiderJson, SdkGuider.class);
                    }

                    String userTicketTagUidsJson = ticketCursor.getString(39);

                    // These name lookups carry no -1 guard, so the columns must exist.
                    int stockFlowType = ticketCursor.getInt(ticketCursor.getColumnIndex("stockFlowType"));
                    long warehouseUserId = ticketCursor.getLong(ticketCursor.getColumnIndex("warehouseUserId"));
                    ticketCursor.getString(ticketCursor.getColumnIndex("warehouseUserName"));
                    String externalOrderNo = ticketCursor.getString(ticketCursor.getColumnIndex("externalOrderNo"));
                    String localOrderNo = ticketCursor.getString(ticketCursor.getColumnIndex("localOrderNo"));
                    BigDecimal shippingFee = NumberUtil2.toBigDecimal(ticketCursor.getDouble(ticketCursor.getColumnIndex("shippingFee")));
                    String hangOrderTempUidsString = ticketCursor.getString(ticketCursor.getColumnIndex("hangOrderTempUids"));
                    BigDecimal gratuity = NumberUtil2.toBigDecimal(ticketCursor.getDouble(ticketCursor.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = NumberUtil2.toBigDecimal(ticketCursor.getDouble(ticketCursor.getColumnIndex("creditAmount")));
                    String saleGuiderListString = ticketCursor.getString(ticketCursor.getColumnIndex("saleGuiderList"));
                    int uploadCount = ticketCursor.getInt(ticketCursor.getColumnIndex("uploadCount"));
                    BigDecimal customerRewardPoint = NumberUtil2.toBigDecimal(ticketCursor.getDouble(ticketCursor.getColumnIndex("customerRewardPoint")));
                    // 是否需要累计积分
                    Integer notNeedRewardPoint = ticketCursor.getInt(ticketCursor.getColumnIndex("notNeedRewardPoint"));
                    // 是否为自助收银
                    int isSelfCashiering = ticketCursor.getInt(ticketCursor.getColumnIndex("isSelfCashiering"));

                    Long selfServiceOrderId = ticketCursor.getLong(ticketCursor.getColumnIndex("selfServiceOrderId"));
                    String hangDatetime = ticketCursor.getString(ticketCursor.getColumnIndex("hangDatetime"));

                    /**
                     * 获取开台
                     */
                    TicketOnTable ticketOnTable = null;

                    List<TicketOnTable> details = new ArrayList<>();

                    String markNo = ticketCursor.getString(32);
                    String tableJsonStr = ticketCursor.getString(33);
                    // A non-empty tables array rebuilds the placement: the head TicketOnTable
                    // copies the first table, and each table becomes a detail with the ticket
                    // datetime as finish time, the hang time as opening time and the table count.
                    // With no tables, a markNo that is neither empty nor 0 gives a TicketOnTable
                    // carrying only the card number.
                    if (StringUtil.isNotEmpty(tableJsonStr) && !"[]".equals(tableJsonStr)) {
                        Type listType = new TypeToken<List<SdkRestaurantTable>>() {
                        }.getType();
                        List<SdkRestaurantTable> tableList = gson.fromJson(tableJsonStr, listType);
                        // A parsed but empty list leaves ticketOnTable null and does not fall back
                        // to markNo.
                        if (CollectionUtil.isNotEmpty(tableList)) {

                            ticketOnTable = new TicketOnTable();

                            SdkRestaurantTable firstTable = tableList.get(0);

                            ticketOnTable.setTableUid(firstTable.getUid());
                            ticketOnTable.setTableName(firstTable.getName());
                            ticketOnTable.setTableNumber(firstTable.getNumber());
                            ticketOnTable.setTableAreaUid(firstTable.getRestaurantAreaUid());

                            // The card number is the first table's area name followed by every
                            // table name, space separated, with the trailing space dropped.
                            // Example: area Hall with tables A1 and A2 gives Hall A1 A2.
                            StringBuilder tableCardNo = new StringBuilder(32);
                            tableCardNo.append(firstTable.getRestaurantAreaName()).append(' ');

                            for (SdkRestaurantTable item : tableList) {
                                tableCardNo.append(item.getName()).append(' ');

                                TicketOnTable detailItem = new TicketOnTable();

                                detailItem.setTableUid(item.getUid());
                                detailItem.setTableNumber(item.getNumber());
                                detailItem.setTableName(item.getName());
                                detailItem.setTableAreaUid(item.getRestaurantAreaUid());
                                detailItem.setFinishedTime(datetime);
                                detailItem.setOpeningTime(hangDatetime);
                                detailItem.setTableQuantity(tableList.size());

                                details.add(detailItem);
                            }

                            if (tableCardNo.length() > 0) {
                                tableCardNo.deleteCharAt(tableCardNo.length() - 1);
                            }

                            ticketOnTable.setDetails(details);
                            ticketOnTable.setTableCardNo(tableCardNo.toString());
                            ticketOnTable.setFinishedTime(datetime);
                        }
                    } else {
                        // This fallback runs only when tables is empty or exactly [].
                        if (StringUtil.isNotEmpty(markNo) && !markNo.equals("0")) {
                            ticketOnTable = new TicketOnTable();
                            ticketOnTable.setTableCardNo(markNo);
                        }
                    }

                    BigDecimal unusedMoneyFromCustomerPoint = moneyFromCustomerPoint;

                    // Null only when the column is absent; a present column yields its int value.
                    Integer isWholeTicketRefundColumnIndex = ticketCursor.getColumnIndex("isWholeTicketRefund") != -1 ? ticketCursor.getInt(ticketCursor.getColumnIndex("isWholeTicketRefund")) : null;

                    BigDecimal packageFee = null;
                    int packageFeeColumnIndex = ticketCursor.getColumnIndex("packageFee");
                    // A NULL packageFee stays null instead of becoming zero.
                    if (packageFeeColumnIndex != -1 && !ticketCursor.isNull(packageFeeColumnIndex)) {
                        packageFee = NumberUtil2.toBigDecimal(ticketCursor.getDouble(packageFeeColumnIndex));
                    }

                    // Stored package orders are turned into SdkTicketAddItem entries through their
                    // own conversion method; an absent or empty column leaves the list null.
                    List<SdkTicketAddItem> ticketPackageItems = null;
                    int productOrderPackagesIndex = ticketCursor.getColumnIndex("productOrderPackages");
                    if (productOrderPackagesIndex != -1) {
                        String productOrderPackagesJson = ticketCursor.getString(productOrderPackagesIndex);
                        if (!TextUtils.isEmpty(productOrderPackagesJson)) {
                            ticketPackageItems = new ArrayList<>();
                            Type type = new TypeToken<List<SdkProductOrderPackage>>() {
                            }.getType();
                            List<SdkProductOrderPackage> sdkProductOrderPackages = JsonUtil.getGson().fromJson(productOrderPackagesJson, type);
                            for (SdkProductOrderPackage sdkProductOrderPackage : sdkProductOrderPackages) {
                                SdkTicketAddItem sdkTicketAddItem = sdkProductOrderPackage.SdkProductOrderPackage2SdkTicketAddItem();
                                ticketPackageItems.add(sdkTicketAddItem);
                            }
                        }
                    }

                    long ticketGroupUid = ticketCursor.getLong(ticketCursor.getColumnIndex("ticketGroupUid"));
                    Integer tableQuantity = null;
                    int tableQuantityIndex = ticketCursor.getColumnIndex("tableQuantity");
                    if (tableQuantityIndex > -1 && !ticketCursor.isNull(tableQuantityIndex)) {
                        tableQuantity = ticketCursor.getInt(tableQuantityIndex);
                    }

                    // Null only when the column is absent, as with isWholeTicketRefund.
                    Integer allProductHasRefund = ticketCursor.getColumnIndex("allProductHasRefund") != -1 ? ticketCursor.getInt(ticketCursor.getColumnIndex("allProductHasRefund")) : null;

                    // 构造单据
                    SdkTicketAdd ticket = new SdkTicketAdd();

                    ticket.setUid(uid);
                    ticket.setSn(sn);
                    ticket.setDatetime(datetime);
                    ticket.setTotalAmount(totalAmount);
                    ticket.setTotalProfit(totalProfit);
                    ticket.setDiscount(discount);

                    ticket.setRounding(rounding);
                    ticket.setReversed(reversed);
                    ticket.setLocked(locked);
                    ticket.setRefund(refund);
                    ticket.setCashierUid(cashierUid);
                    ticket.setCustomerUid(customerUid);
                    ticket.setWebOrderNo(webOrderNo);
                    ticket.setSellTicketUid(sellTicketUid);
                    ticket.setAlreadyCalculatePointToMoney(alreadyCalculatePointToMoney);
                    ticket.setCustomerMoney(customerMoney);

                    ticket.setCustomerPoint(customerPoint);
                    ticket.setRemark(remark);
                    ticket.setTaxFee(taxFee);
                    ticket.setServiceFee(serviceFee);
                    ticket.setPeopleNum(peopleNum);
                    ticket.setSpendOutStore(spendOutStore);
                    ticket.setTicketOnTable(ticketOnTable);
                    ticket.setMoneyFromCustomerPoint(unusedMoneyFromCustomerPoint);
                    // Shipping fee is sent only when non-zero, or always for one build flavor; the
                    // original shipping fee is attached inside that branch and only when it is
                    // non-zero as well.
                    if (shippingFee.compareTo(BigDecimal.ZERO) != 0 || "guoquanSelfRetail".equals(AppConfig.flavor)) {
                        ticket.setShippingFee(shippingFee);
                        BigDecimal shippingFeeOrign = NumberUtil2.toBigDecimal(ticketCursor.getDouble(ticketCursor.getColumnIndex("shippingFeeOrign")));
                        if (shippingFeeOrign.compareTo(BigDecimal.ZERO) != 0) {
                            ticket.setShippingFeeOrign(shippingFeeOrign);
                        }
                    }
                    ticket.setGratuity(gratuity);
                    ticket.setCreditAmount(creditAmount);
                    ticket.setIsWholeTicketRefund(isWholeTicketRefundColumnIndex);

                    // Only the guider's uid is sent.
                    if (sdkGuider != null) {
                        ticket.setGuiderUid(sdkGuider.getUid());
                    }

                    // Sale guiders, tags, hang temp uids and discount details are parsed only from
                    // non-empty text.
                    if (StringUtil.isNotEmpty(saleGuiderListString)) {
                        ticket.setSaleGuiderList(gson.fromJson(saleGuiderListString, new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType()));
                    }

                    if (!TextUtils.isEmpty(externalOrderNo)) {
                        ticket.setExternalOrderNo(externalOrderNo);
                    }

                    if (!TextUtils.isEmpty(localOrderNo)) {
                        ticket.setLocalOrderNo(localOrderNo);
                    }

                    // Payments are adjusted before upload: a pay method code of 0 is cleared to
                    // null, and a payment flagged to deduct a WeChat coupon fee has that fee taken
                    // off its stored amount, with the fee recorded on the ticket next to the local
                    // order number. Example: payment 50 with fee 5 is sent as 45.
                    List<SdkTicketPayment> payments = PaymentRecordManager.getInstance().query("sn=?", new String[]{sn});
                    BigDecimal needDeductWxCouponFee = BigDecimal.ZERO;
                    for (SdkTicketPayment payment : payments) {
                        if (payment.getPayMethodCode() != null && payment.getPayMethodCode().intValue() == 0) {
                            payment.setPayMethodCode(null);
                        }

                        // 需要抵扣微信优惠券金额处理
                        if (payment.getPayMethodCode() != null && payment.isNeedDeductWxCouponFee() && payment.getCouponFee() != null) {
                            // 存的金额包含微信优惠券金额，发送订单的时候要减去微信优惠券fee
                            BigDecimal tempPay = payment.getAmount();
                            tempPay = tempPay.subtract(payment.getCouponFee());
                            payment.setAmount(tempPay);
                            needDeductWxCouponFee = payment.getCouponFee();
                            WechatCouponFee wechatCouponFee = new WechatCouponFee(needDeductWxCouponFee, localOrderNo);
                            ticket.setWechatCouponFee(wechatCouponFee);
                        }
                    }
                    // 减去微信优惠券金额
                    if (needDeductWxCouponFee.compareTo(BigDecimal.ZERO) > 0) {
                        // When a fee was deducted, ticket total and profit drop by the fee held
                        // from the last flagged payment. Example: total 100, profit 30, fee 5 give
                        // 95 and 25.
                        ticket.setTotalAmount(totalAmount.subtract(needDeductWxCouponFee));
                        ticket.setTotalProfit(totalProfit.subtract(needDeductWxCouponFee));
                    }
                    ticket.setSdkTicketpayments(payments);
                    ticket.setTicketPaymentOperateLogs(TicketPaymentOperateLogDao.getInstance().queryByTicketUid(uid));

                    List<ShoppingCardCost> shoppingCardCostList = ShoppingCardUsageTable.getInstance().queryList("ticketUid=?", new String[]{uid + ""});

                    // 去重
                    List<ShoppingCardCost> costs = new ArrayList<>(shoppingCardCostList.size());
                    // Costs sharing a uid merge into the first one seen, whose amount grows in
                    // place, so the queried objects are modified. Example: two rows for card uid 9
                    // of 10 and 5 become one row of 15.
                    for (ShoppingCardCost cost : shoppingCardCostList) {
                        boolean isExist = false;
                        for (ShoppingCardCost tempCost : costs) {
                            if (tempCost.getUid() == cost.getUid()) {
                                isExist = true;
                                tempCost.setAmount(tempCost.getAmount().add(cost.getAmount()));
                                break;
                            }
                        }
                        if (!isExist) {
                            costs.add(cost);
                        }
                    }
                    ticket.setShoppingCardCostList(costs);

                    if (StringUtil.isNotEmpty(userTicketTagUidsJson)) {
                        Type type = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> sdkTicketTagUids = gson.fromJson(userTicketTagUidsJson, type);
                        if (CollectionUtil.isNotEmpty(sdkTicketTagUids)) {
                            ticket.setUserTicketTagUidList(sdkTicketTagUids);
                        }
                    }

                    // Index 40 is surchargeAmount in the createTable order, sent as the extra
                    // charge.
                    ticket.setExtraCharge(NumberUtil2.toBigDecimal(ticketCursor.getDouble(40)));

                    // Stock flow data is attached only when the feature switch asks for it; the
                    // warehouse user id is narrowed to int.
                    if (FeatureSwitch.needsStockFlow()) {
                        TicketStockFlowDto ticketStockFlowDto = new TicketStockFlowDto();
                        ticketStockFlowDto.setStockFlowType(stockFlowType);
                        ticketStockFlowDto.setWarehouseUserId((int) warehouseUserId);
                        ticket.setStockFlow(ticketStockFlowDto);
                    }
                    // Prepaid costs are set even when the query returns nothing.
                    ticket.setPrepaidCardCostList(PrepaidCardCostDao.getInstance().query("sn=?", new String[]{sn}));

                    if (StringUtil.isNotEmpty(hangOrderTempUidsString)) {
                        Type type = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> hangOrderTempUids = gson.fromJson(hangOrderTempUidsString, type);
                        ticket.setHangOrderTempUids(hangOrderTempUids);
                    }

                    SdkTicketNextConsumptionReminder reminder = null;
                    int ticketNextConsumptionRemindeColumnIndex = ticketCursor.getColumnIndex("ticketNextConsumptionReminder");
                    if (ticketNextConsumptionRemindeColumnIndex > -1 && !ticketCursor.isNull(ticketNextConsumptionRemindeColumnIndex)) {
                        String ticketNextConsumptionRemindeString = ticketCursor.getString(ticketNextConsumptionRemindeColumnIndex);
                        reminder = gson.fromJson(ticketNextConsumptionRemindeString, SdkTicketNextConsumptionReminder.class);
                    }
                    ticket.setSdkTicketNextConsumptionReminder(reminder);

                    ticket.setUploadCount(uploadCount);

                    // Point exchange fields default to 0 when their column is missing.
                    int pointExchangeRuleUserId = 0;
                    int tempColumnIndex = ticketCursor.getColumnIndex("pointExchangeRuleUserId");
                    if (tempColumnIndex > -1) {
                        pointExchangeRuleUserId = ticketCursor.getInt(tempColumnIndex);
                    }

                    long pointExchangeRuleUid = 0;
                    tempColumnIndex = ticketCursor.getColumnIndex("pointExchangeRuleUid");
                    if (tempColumnIndex > -1) {
                        pointExchangeRuleUid = ticketCursor.getLong(tempColumnIndex);
                    }

                    int pointExchangeQuantity = 0;
                    tempColumnIndex = ticketCursor.getColumnIndex("pointExchangeQuantity");
                    if (tempColumnIndex > -1) {
                        pointExchangeQuantity = ticketCursor.getInt(tempColumnIndex);
                    }

                    ticket.setPointExchangeRuleUserId(pointExchangeRuleUserId);
                    ticket.setPointExchangeRuleUid(pointExchangeRuleUid);
                    ticket.setPointExchangeQuantity(pointExchangeQuantity);

                    String discountDetailsString = ticketCursor.getString(ticketCursor.getColumnIndex("discountDetails"));
                    if (!TextUtils.isEmpty(discountDetailsString)) {
                        ticket.setDiscountDetails(gson.fromJson(discountDetailsString, new TypeToken<ArrayList<TicketDiscountDetailDto>>() {
                        }.getType()));
                    }

                    // The reward point column is sent as the ticket's gained points.
                    ticket.setTicketGaintPoint(customerRewardPoint);

                    // Subsidies are attached only when some exist.
                    ArrayList<SubsidyAmount> subsidyAmounts = SubsidyAmountDao.getInstance().query("ticketUid=?", new String[]{uid + ""});
                    if (CollectionUtil.isNotEmpty(subsidyAmounts)) {
                        ticket.setSubsidyAmoutList(subsidyAmounts);
                    }
                    ticket.setNotNeedRewardPoint(notNeedRewardPoint);

                    ticket.setIsSelfCashiering(isSelfCashiering);

                    ticket.setSelfServiceOrderId(selfServiceOrderId);

                    int cashCouponPaySummaryIndex = ticketCursor.getColumnIndex("cashCouponPaySummary");
                    if (cashCouponPaySummaryIndex > -1 && !ticketCursor.isNull(cashCouponPaySummaryIndex)) {
                        String cashCouponPaySummaryJson = ticketCursor.getString(cashCouponPaySummaryIndex);
                        CashCouponPaySummary cashCouponPaySummary = gson.fromJson(cashCouponPaySummaryJson, CashCouponPaySummary.class);
                        ticket.setCashCouponPaySummary(cashCouponPaySummary);
                    }

                    ticket.setPackageFee(packageFee);

                    ticket.setTicketPackageItems(ticketPackageItems);

                    // No empty check: a NULL column gives a null set, as in buildTicket.
                    int selfServiceOrderIdsIndex = ticketCursor.getColumnIndex("selfServiceOrderIds");
                    if (selfServiceOrderIdsIndex > -1) {
                        String selfServiceOrderIdsJson = ticketCursor.getString(selfServiceOrderIdsIndex);
                        Set<Long> selfServiceOrderIds = gson.fromJson(selfServiceOrderIdsJson, new TypeToken<Set<Long>>() {
                        }.getType());
                        ticket.setSelfServiceOrderIds(selfServiceOrderIds);
                    }
                    ticket.setTicketGroupUid(ticketGroupUid);
                    ticket.setHangDatetime(hangDatetime);

                    // Opening time, table count and opening cashier are filled in after all reads,
                    // and only when a placement was built above.
                    if (ticketOnTable != null) {
                        ticketOnTable.setOpeningTime(hangDatetime);
                        ticketOnTable.setTableQuantity(tableQuantity);
                        ticketOnTable.setOpenTableCashierUid(cashierUid);
                    }

                    int selfServiceOrderSimpleInfosIndex = ticketCursor.getColumnIndex("selfServiceOrderSimpleInfos");
                    if (selfServiceOrderSimpleInfosIndex > -1) {
                        String selfServiceOrderSimpleInfosJson = ticketCursor.getString(selfServiceOrderSimpleInfosIndex);
                        List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos = gson.fromJson(selfServiceOrderSimpleInfosJson, new TypeToken<List<SelfServiceOrderSimpleInfo>>() {
                        }.getType());
                        ticket.setSelfServiceOrderSimpleInfos(selfServiceOrderSimpleInfos);
                    }

                    // The orig fee fields are sent only when the column exists and is not NULL,
                    // matching ticketToValues, which writes them only when non-null.
                    int taxFeeOrignIndex = ticketCursor.getColumnIndex("taxFeeOrign");
                    if (taxFeeOrignIndex > -1 && !ticketCursor.isNull(taxFeeOrignIndex)) {
                        ticket.setTaxFeeOrign(NumberUtil2.toBigDecimal(ticketCursor.getDouble(taxFeeOrignIndex)));
                    }

                    ticket.setAllProductHasRefund(allProductHasRefund);

                    // completeType is read whenever the column exists, NULL values included.
                    int completeTypeIndex = ticketCursor.getColumnIndex("completeType");
                    if (completeTypeIndex != -1) {
                        ticket.setCompleteType(ticketCursor.getInt(completeTypeIndex));
                    }

                    int coverChargeOrignIndex = ticketCursor.getColumnIndex("coverChargeOrign");
                    if (coverChargeOrignIndex > -1 && !ticketCursor.isNull(coverChargeOrignIndex)) {
                        BigDecimal coverChargeOrign = NumberUtil2.toBigDecimal(ticketCursor.getDouble(coverChargeOrignIndex));
                        ticket.setCoverChargeOrign(coverChargeOrign);
                    }

                    int serviceFeeOrignIndex = ticketCursor.getColumnIndex("serviceFeeOrign");
                    if (serviceFeeOrignIndex > -1 && !ticketCursor.isNull(serviceFeeOrignIndex)) {
                        BigDecimal serviceFeeOrign = NumberUtil2.toBigDecimal(ticketCursor.getDouble(serviceFeeOrignIndex));
                        ticket.setServiceFeeOrign(serviceFeeOrign);
                    }

                    result.add(ticket);
                    ticketCursor.moveToNext();
                }
            }

            ticketCursor.close();
        }

        return result;
    }

    /**
     * 查询用
     *
     * @param selection
     * @param selectionArgs
     * @return 结果
     */
    public List<Ticket> queryTickets(String selection, String[] selectionArgs) {
        // Full-detail list for any selection, with no ordering or limit, each row going through
        // buildTicket.
        Cursor cursor = db.query("ticket", null, selection, selectionArgs, null, null, null);
        return readTickets(cursor);
    }

    /**
     * 查询用（只读取基本字段，提高性能）
     *
     * @param selection     where字段
     * @param selectionArgs where条件参数值
     * @return 结果
     */
    public List<Ticket> queryRecentTickets(String selection, String[] selectionArgs) {
        // Light list capped at 10 rows when AppConfig.limitTicketQueries is on and 100 otherwise,
        // newest first; one flavor sorts by sentState descending first. Rows go through
        // readTicketsWithoutDetails, so cashier, customer and delivery type are null.
        String limitResult = AppConfig.limitTicketQueries ? "10" : "100";
        String orderBy = AppConfig.flavor.equals("landiERP") ? "sentState desc, datetime desc" : "datetime desc";
        Cursor cursor = db.query("ticket", null, selection, selectionArgs, null, null, orderBy, limitResult);
        return readTicketsWithoutDetails(cursor);
    }

    /**
     * cursor, 查询用
     *
     * @param selection
     * @param selectionArgs
     * @return cursor
     */
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        // Applies LIMIT 10 when AppConfig.limitTicketQueries is on and no limit otherwise;
        // searchTicketCursor, searchReversedTicketCursor and countInRange all pass through here.
        String limit = null;
        if (AppConfig.limitTicketQueries) {
            limit = "10";
        }

        return queryListCursor(selection, selectionArgs, limit);
    }

    /**
     * Narrow projection sorted newest first, with uid exposed as _id, the column name Android's
     * CursorAdapter requires. The caller owns the returned cursor and must close it.
     */
    public Cursor queryListCursor(String selection, String[] selectionArgs, String limit) {
        return db.query("ticket", new String[]{"uid AS _id", "sn", "datetime", "reversed", "refund", "markNo", "totalAmount", "sentState", "takeMoney", "tables", "hangOrderTempUids", "webOrderNo", "sellTicketUid", "webOriginalOrderSource"}, selection, selectionArgs, null, null, "datetime desc", limit);
    }

    /**
     * Newest ticket by datetime with full details, or null when the table is empty.
     */
    public Ticket findLatestTicket() {
        Ticket ticket = null;
        Cursor cursor = db.query("ticket", null, null, null, null, null, "datetime desc", "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ticket = buildTicket(cursor);
            }

            cursor.close();
        }

        return ticket;
    }

    /**
     * 更新会员余额使用记录
     *
     * @param uid
     * @param label
     */
    public synchronized void updateBalanceLog(long uid, String label) {
        // Replaces the balance usage text for one uid; an unknown uid changes nothing.
        ContentValues value = new ContentValues();
        value.put("customerBalanceUsedLog", label);

        String where = "uid=?";
        String[] args = new String[]{uid + ""};
        db.update("ticket", value, where, args);
    }


    /**
     * 更新上传次数
     */
    public synchronized void updateUploadCount(long ticketUid, int uploadCount) {
        // Sets the attempt counter that countBySentState compares against 10.
        ContentValues values = new ContentValues();
        values.put("uploadCount", uploadCount);
        String where = "uid=?";
        String[] args = new String[]{ticketUid + ""};
        db.update("ticket", values, where, args);
    }

    /**
     * 重置未上传单据的上传次数
     */
    public void resetUploadCounts() {
        // Zeroes the attempt counter of tickets in sentState 1 or 6 so they count again in
        // countBySentState; rows already at 0 are skipped. Unlike updateUploadCount it is not
        // synchronized.
        ContentValues values = new ContentValues();
        values.put("uploadCount", 0);
        String where = "(sentState=? OR sentState=?) AND uploadCount<>0";
        String[] args = new String[]{"1", "6"};
        db.update("ticket", values, where, args);
    }

    /**
     * Writes state and attempt count by uid, logs the number of rows changed (0 for an unknown
     * uid), then runs onSentStateChanged, which fires even when no row changed.
     */
    public synchronized void updateSentState(long uid, int sentState, int uploadCount) {
        ContentValues values = new ContentValues();
        values.put("sentState", sentState);
        values.put("uploadCount", uploadCount);
        int result = db.update("ticket", values, "uid=?", new String[]{uid + ""});
        AppLogger.getInstance().log("单据状态修改 ticketUid = " + uid + "，新状态 = " + sentState + ",结果 = " + result);
        onSentStateChanged(uid, sentState);
    }

    /**
     * 按sn更新单据上传状态和上传次数
     *
     * @param sdkTicketAdd
     * @param sentState
     */
    public synchronized void updateSentStateBySn(SdkTicketAdd sdkTicketAdd, int sentState, int uploadCount) {
        // Same as updateSentState but matches the row by the payload's sn, while the follow-up
        // hook uses its uid, so both must name the same ticket.
        ContentValues values = new ContentValues();
        values.put("sentState", sentState);
        values.put("uploadCount", uploadCount);
        db.update("ticket", values, "sn=?", new String[]{sdkTicketAdd.getSn()});
        onSentStateChanged(sdkTicketAdd.getUid(), sentState);
    }

    /**
     * Applies one state and count to each payload by sn inside one transaction: if any update
     * throws, endTransaction in finally runs without setTransactionSuccessful and all of them roll
     * back. A null or empty list does nothing.
     */
    public synchronized void batchUpdateSentState(List<SdkTicketAdd> sdkTicketAdds, int sentState, int uploadCount) {
        if (CollectionUtil.isNotEmpty(sdkTicketAdds)) {
            try {
                db.beginTransaction();
                for (SdkTicketAdd sdkTicketAdd : sdkTicketAdds) {
                    ContentValues values = new ContentValues();
                    values.put("sentState", sentState);
                    values.put("uploadCount", uploadCount);
                    int result = db.update("ticket", values, "sn=?", new String[]{sdkTicketAdd.getSn()});
                    onSentStateChanged(sdkTicketAdd.getUid(), sentState);
                    AppLog.debugValue("chlll sn==", sdkTicketAdd.getSn());
                    AppLog.debugValue("chlll res==", result);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Sets markNo by sn; editTicket and updateTicketInfo can also change it.
     */
    public synchronized void updateMarkNo(String sn, String markNo) {
        ContentValues values = new ContentValues();
        values.put("markNo", markNo);
        db.update("ticket", values, "sn=?", new String[]{sn});
    }

    /**
     * Deletes the ticket row by sn, then its items and payment operate logs by uid, as three
     * separate steps with no transaction.
     */
    public synchronized void deleteTicket(Ticket ticket) {
        String where = "sn=?";
        String[] args = new String[]{ticket.getSdkTicket().getSn()};
        db.delete("ticket", where, args);

        // 同时删除ticketitem
        String ticketitemWhere = "ticketUid=?";
        String[] ticketUididArgs = new String[]{ticket.getSdkTicket().getUid() + ""};
        db.delete("ticketitem", ticketitemWhere, ticketUididArgs);

        TicketPaymentOperateLogDao.getInstance().deleteByTicketUid(ticket.getSdkTicket().getUid());

    }

    /**
     * 同步用，修改本地单据已上传->为未上传
     *
     * @param datetime1
     * @param datetime2
     */
    public void markUnsentInDateRange(String datetime1, String datetime2) {
        // Only rows in sentState 0 inside the inclusive window move to 1, and the row count is
        // logged; rows at 1 then match listUnsentTickets and countBySentState(1).
        String selection = "sentState=? AND datetime>=? AND datetime<=?";
        String[] selectionArgs = new String[]{"0", datetime1, datetime2};

        ContentValues values = new ContentValues();
        values.put("sentState", 1);

        int result = db.update("ticket", values, selection, selectionArgs);

        AppLogger.getInstance().log("修改本地单据已上传->为未上传 单据时间范围(" + datetime1 + "-" + datetime2 + "),result = " + result);
    }

    /**
     * Same deletes as deleteTicket, taking sn and uid directly for callers that have no Ticket
     * object.
     */
    public synchronized void deleteBySnAndUid(String sn, long uid) {
        String where = "sn=?";
        String[] args = new String[]{sn};
        db.delete("ticket", where, args);

        // 同时删除ticketitem
        String ticketitemWhere = "ticketUid=?";
        String[] ticketUididArgs = new String[]{uid + ""};
        db.delete("ticketitem", ticketitemWhere, ticketUididArgs);

        TicketPaymentOperateLogDao.getInstance().deleteByTicketUid(uid);
    }

    /**
     * For each sn, flips a row from sentState 0 to 1 and skips empty entries; rows in any other
     * state stay as they are. Each sn is its own update with no transaction, and each result is
     * logged.
     */
    public void markUnsentBySns(String[] sns) {
        for (String sn : sns) {
            if (!TextUtils.isEmpty(sn)) {
                ContentValues values = new ContentValues();
                values.put("sentState", 1);
                String where = "sn=? AND sentState=?";
                String[] args = new String[]{sn, "0"};

                int result = db.update("ticket", values, where, args);
                AppLogger.getInstance().log("改为未上传sn = " + sn + "，result = " + result);
            }

        }
    }

    /**
     * LIMIT 0,1 is the offset-and-count form SQLite accepts, so at most one id is fetched; false
     * is returned when no cursor comes back.
     */
    public synchronized boolean hasTicketInState(int sentState) {
        String tableName = "ticket";
        String[] columns = new String[]{"id"};
        String selection = "sentState=?";
        String[] selectArgs = new String[]{sentState + ""};
        boolean hasGotItem = false;

        Cursor cursor = db.query(tableName, columns, selection, selectArgs, null, null, null, "0,1");

        if (cursor != null) {
            int ticketCount = cursor.getCount();
            cursor.close();
            AppLog.debugValue("hasTicket getTicketConut = ", ticketCount);

            return ticketCount > 0;
        }

        return hasGotItem;
    }

    /**
     * Stores a full Ticket and its children, returning the new row id or -1. Children go first:
     * customer snapshot by sn (only for a non-zero customer uid), payments by sn, payment operate
     * logs, used coupons, shopping card costs, prepaid costs and subsidies, then the ticket row.
     * No transaction wraps these, so children written before a failed ticket insert remain.
     */
    public synchronized long insertTicket(Ticket ticket) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        AppLog.debug("JJJJJ insertTicket uid = " + sdkTicket.getUid());
        AppLog.debug("JJJJJ insertTicket sn = " + sdkTicket.getSn());

        // getSdkCustomer() is dereferenced, so the ticket must carry a customer, even the uid 0
        // placeholder.
        if (sdkTicket.getSdkCustomer().getUid() != 0) {
            TicketCustomerDao.getInstance().insert(new TicketCustomer(sdkTicket.getSdkCustomer(), sdkTicket.getSn()));
        }

        // 插入单据支付方式
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();

        // Payments are written with the ticket sn, the key buildTicket and queryTicketAdds read
        // them back by.
        if (payments != null && payments.size() > 0) {
            AppLog.debug("QQQQQQ insert payments");
            PaymentRecordManager paymentRecordManager = PaymentRecordManager.getInstance();
            for (SdkTicketPayment payment : payments) {
                paymentRecordManager.insert(payment, ticket.getSdkTicket().getSn());
            }
        }

        TicketPaymentOperateLogDao.getInstance().insertLogs(ticket.getSdkTicket().getUid(), ticket.getSdkTicket().getDatetime(), ticket.getTicketPaymentOperateLogs());
        // A ticket without a cashier records its coupons with a null cashier uid.
        CouponUsageDao.getInstance().insertUsedCoupons(sdkTicket.getUid(), sdkTicket.getSdkCashier() == null ? null : sdkTicket.getSdkCashier().getUid(), sdkTicket.getDatetime(), ticket.getTicketUsedCoupons());

        List<ShoppingCardCost> shoppingCardCostList = ticket.getShoppingCardCostList();

        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            for (ShoppingCardCost cost : shoppingCardCostList) {
                ShoppingCardUsageTable.getInstance().insert(cost);
            }
        }

        List<PrepaidCardCost> prepaidCardCosts = ticket.getPrepaidCardCostList();
        if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
            for (PrepaidCardCost cost : prepaidCardCosts) {
                PrepaidCardCostDao.getInstance().insert(cost);
            }

        }


        // 返回单据插入结果
        long count = -1;

        List<SubsidyAmount> subsidyAmounts = ticket.getSubsidyAmoutList();
        if (CollectionUtil.isNotEmpty(subsidyAmounts)) {
            for (SubsidyAmount subsidyAmount : subsidyAmounts) {
                SubsidyAmountDao.getInstance().insert(subsidyAmount);
            }
        }

        // The row values are built only after all children are stored.
        ContentValues value = ticketToValues(ticket);

        Exception insertException = null;
        try {
            // CONFLICT_NONE adds no replace or ignore: a duplicate uid breaks UNIQUE(uid), and
            // whether that surfaces as a thrown exception or a -1 return, count stays -1 and the
            // failure is logged below.
            count = db.insertWithOnConflict("ticket", null, value, SQLiteDatabase.CONFLICT_NONE);
        } catch (Exception e) {
            insertException = e;
        }

        AppLog.debugValue("chlll >>>> Ticket Insert Result ====", count);

        // The failure path logs the uid, the result and the millis since the previous insert to
        // both the operate log and the app log, then the column diagnostics; lastInsertTime is
        // refreshed after success and failure alike.
        if (count == -1) {
            String msg = "单据插入：" + ticket.getSdkTicket().getUid() + " ;Result：" + count + " ;间隔时间：" + (System.currentTimeMillis() - lastInsertTime);
            OperateLogUtil.logProductRemoved(msg);
            AppLogger.getInstance().log("单据插入失败：", ticket.getSdkTicket().getUid(), " ;Result：", count, " ;间隔时间：", (System.currentTimeMillis() - lastInsertTime));
            logInsertFailure(ticket.getSdkTicket().getUid(), value, insertException);
        }

        lastInsertTime = System.currentTimeMillis();
        return count;
    }

    /**
     * Stores an SdkTicketAdd payload: a customer snapshot only for a non-null, non-zero customer,
     * then payments, card costs, prepaid costs and subsidies, then the row from addToValues.
     * Unlike insertTicket it writes no payment operate logs or used coupons and does not log a
     * failed insert; it returns db.insert's result, the row id or -1.
     */
    public synchronized long insertTicketAdd(SdkTicketAdd sdkTicketAdd, SdkCustomer sdkCustomer) {
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            TicketCustomerDao.getInstance().insert(new TicketCustomer(sdkCustomer, sdkTicketAdd.getSn()));
        }

        // 插入单据支付方式
        List<SdkTicketPayment> payments = sdkTicketAdd.getSdkTicketpayments();

        if (payments != null && payments.size() > 0) {
            AppLog.debug("QQQQQQ insert payments");
            PaymentRecordManager paymentRecordManager = PaymentRecordManager.getInstance();
            for (SdkTicketPayment payment : payments) {
                // Each payment's name is overwritten with its pay method before it is stored.
                payment.setName(payment.getPayMethod());
                paymentRecordManager.insert(payment, sdkTicketAdd.getSn());
            }
        }

        List<ShoppingCardCost> shoppingCardCostList = sdkTicketAdd.getShoppingCardCostList();
        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            for (ShoppingCardCost cost : shoppingCardCostList) {
                ShoppingCardUsageTable.getInstance().insert(cost);
            }
        }

        List<PrepaidCardCost> prepaidCardCosts = sdkTicketAdd.getPrepaidCardCostList();
        if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
            for (PrepaidCardCost cost : prepaidCardCosts) {
                PrepaidCardCostDao.getInstance().insert(cost);
            }

        }

        // 返回单据插入结果
        long count;

        List<SubsidyAmount> subsidyAmounts = sdkTicketAdd.getSubsidyAmoutList();
        if (CollectionUtil.isNotEmpty(subsidyAmounts)) {
            for (SubsidyAmount subsidyAmount : subsidyAmounts) {
                SubsidyAmountDao.getInstance().insert(subsidyAmount);
            }
        }

        ContentValues value = addToValues(sdkTicketAdd);


        count = db.insert("ticket", null, value);

        AppLog.debugValue("chlll >>>> Ticket Insert Result ====", count);

        lastInsertTime = System.currentTimeMillis();
        return count;
    }

    /**
     * Acts only on a row in sentState 15 with the ticket's uid and returns false otherwise. It
     * writes remark and the ticket's sentState, plus order numbers when non-empty, logs whether
     * the supplement was manual or from background polling, resets created coupons, and adds the
     * ticket to the current shift and item statistics when its datetime falls after the cashier's
     * login.
     */
    public synchronized boolean supplementTicket(boolean isManual, Ticket ticket, List<SdkTicketItem> sdkTicketItems) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (existsByUidAndState(sdkTicket.getUid(), 15)) {
            // 更新待补单单据
            ContentValues values = new ContentValues();
            values.put("remark", ticket.getRemark());
            values.put("sentState", ticket.getSentState());

            if (!TextUtils.isEmpty(ticket.getLocalOrderNo())) {
                values.put("localOrderNo", ticket.getLocalOrderNo());
            }

            if (!TextUtils.isEmpty(ticket.getExternalOrderNo())) {
                values.put("externalOrderNo", ticket.getExternalOrderNo());
            }
            // 更新单据数据
            long result = db.update("ticket", values, "uid=?", new String[]{sdkTicket.getUid() + ""});
            if (result != -1) {
                // 收银员手动补单
                if (isManual) {
                    // The job number stays empty when no cashier is logged in.
                    String cashierJobNumber = "";
                    if (AppState.cashierData != null && AppState.cashierData.getLoginCashier() != null) {
                        cashierJobNumber = AppState.cashierData.getLoginCashier().getJobNumber();
                    }
                    AppLogger.getInstance().log("收银员 " + cashierJobNumber + " 手动补单 sn：" + ticket.getSdkTicket().getSn());
                } else {
                    AppLogger.getInstance().log("后台轮询自动补单 sn：" + ticket.getSdkTicket().getSn());
                }

                // Created coupons for this ticket still in sendState 3 are reset to 0 and saved
                // one at a time.
                List<SdkCreateCoupon> sdkCreateCoupons = CreateCouponTable.getInstance().queryCoupons("ticketUid=? AND sendState==?", new String[]{sdkTicket.getUid() + "", "3"});
                if (CollectionUtil.isNotEmpty(sdkCreateCoupons)) {
                    for (SdkCreateCoupon sdkCreateCouponItem : sdkCreateCoupons) {
                        sdkCreateCouponItem.setSendState(0);
                        CreateCouponTable.getInstance().saveCoupon(sdkCreateCouponItem);
                    }
                }

                // 加入交班汇总统计
                if (AppState.cashierData != null) {
                    // Shift statistics take the ticket only when both times are non-empty and the
                    // ticket datetime sorts after the login datetime as text, so a ticket from
                    // before the current login stays out of this shift. Refund 1 or 3 is passed as
                    // a refund, and addTicketItems gets true for sales and false for refunds.
                    String sales = AppState.cashierData.getLoginDatetime();
                    String saleDatetime = sdkTicket.getDatetime();
                    AppLogger.getInstance().log("最近一次交班时间：" + sales + ",补单单据时间：" + saleDatetime);
                    // 销售结束日期在交班之后
                    if (!TextUtils.isEmpty(sales) && !TextUtils.isEmpty(saleDatetime)) {
                        if (sales.compareTo(saleDatetime) < 0) {
                            boolean isRefund = sdkTicket.getRefund() == 3 || sdkTicket.getRefund() == 1;
                            AppState.cashierData.saveReceiptData(false, isRefund
                                    , sdkTicket.getTotalAmount(), ticket.getSdkTicketpayments(), sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee()
                                    , sdkTicket.getServiceFee(), CheckoutOrder.collectPromotionPassItems(sdkTicketItems)
                                    , sdkTicket.getUid(), ticket.getOrderSource(), ticket.getSurchargeAmount(), sdkTicket.getCreditAmount());

                            AppLogger.getInstance().log("补单单据加入当前交班统计中 sn：" + sdkTicket.getSn());
                            //  加入菜品汇总统计
                            SaleStatistics.addTicketItems(sdkTicketItems, !isRefund);
                        }
                    }
                }

                // Only a manual supplement triggers StatisticsRefresher.refresh.
                if (isManual) {
                    StatisticsRefresher.refresh();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * 通过sentState和uid来查询sdkTicketAdd单对象
     *
     * @param ticketUid
     * @param sentState
     * @return
     */
    public List<SdkTicketAdd> listAddsByUidAndState(long ticketUid, int sentState) {
        // Single payload for a uid in a given state, as a list of at most one element; empty when
        // nothing matches.
        return queryTicketAdds("uid=? AND sentState=?", new String[]{ticketUid + "", sentState + ""}, 1);
    }

    // 单据状态改为0时删除其支付操作日志
    private void onSentStateChanged(long ticketUid, int sentState) {
        // Called by updateSentState, updateSentStateBySn and batchUpdateSentState after each
        // write, whatever the number of rows changed.
        if (sentState == 0) {
            TicketPaymentOperateLogDao.getInstance().deleteByTicketUid(ticketUid);
        }
    }

    /**
     * Null-safe accessor used by addToValues for markNo.
     */
    private String tableCardNoOf(TicketOnTable ticketOnTable) {
        if (ticketOnTable == null) {
            return null;
        }
        return ticketOnTable.getTableCardNo();
    }

}
