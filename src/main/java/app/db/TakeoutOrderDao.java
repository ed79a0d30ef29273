/*
 * Stores web and takeout orders in the SQLite table takeoutorder and reads them back, through one
 * lazily created instance that shares a single WCDB database handle. Writes pass through
 * toContentValues, which flattens a ProductOrderAndItems into columns: amounts as strings, dates
 * as epoch millis with 0 for none, and lists as Gson JSON. Reads pass through readOrder, which
 * rebuilds the object and fetches its items, pay infos and other child rows from their own tables.
 * Every update* method is synchronized and returns false when the row is absent; the query methods
 * are not synchronized. saveOrder compares the stored row with the incoming order to choose an
 * insert, a full update or a partial update, and syncFromSocketOrders copies socket orders into
 * this table.
 */
package app.db;

import android.content.ContentValues;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Pair;

import cn.valririo.www.mo.SocketOrder;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.ProductorderAllocationTask;
import cn.valririo.www.vo.ProductorderAllocationTaskItem;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SyncProductOrderRefundRequest;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;
import cn.valririo.www.vo.web_order.ProductOrderPayInfoRefundLog;
import cn.valririo.www.vo.web_order.ProductOrderPayInfoWeightRefundLogList;
import cn.valririo.www.vo.web_order.ProductOrderTakeAwayInfo;
import cn.valririo.www.vo.web_order.ProductOrderWeightRefundRequestItemList;
import cn.valririo.www.vo.web_order.ProductorderExtraFee;
import cn.valririo.www.vo.web_order.SdkSocketOrder;
import cn.valririo.www.vo.web_order.SdkSocketOrderItem;
import cn.valririo.www.vo.web_order.WeightRefundRequest;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import logging.AppLog;
import logger.AppLogger;

/**
 * 网单数据（takeout）表 数据库操作类
 */

public class TakeoutOrderDao {
    /**
     * Handle taken from DatabaseHelper in the constructor and fetched again by createTables. Most
     * queries and writes here use it, but the refund-request joins call
     * DatabaseHelper.getDatabase() directly and the exists checks go through DatabaseHelper.count.
     */
    private SQLiteDatabase database;

    /**
     * The single shared instance, created on the first getInstance call and never replaced.
     */
    private static TakeoutOrderDao instance;

    /**
     * Synchronized so that two threads cannot both see null and each build an instance with its
     * own database reference.
     */
    public synchronized static TakeoutOrderDao getInstance() {
        if (instance == null) {
            instance = new TakeoutOrderDao();
        }
        return instance;
    }

    private TakeoutOrderDao() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Returns the row with this primary key rebuilt by readOrder, or null when no row matches. The
     * "1" limit stops the query after the first row.
     */
    public ProductOrderAndItems findById(long id) {
        ProductOrderAndItems productOrderAndItems = null;
        Cursor cursor = database.query(
                "takeoutorder",
                null,
                "takeoutorder.id=?",
                new String[]{id + ""},
                null,
                null,
                null,
                "1"
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                productOrderAndItems = readOrder(cursor);
            }

            cursor.close();
        }
        return productOrderAndItems;
    }

    /**
     * A null or empty order number returns null without running a query. orderNo is indexed but
     * not unique in the schema, so when several rows share it the first row the query returns is
     * used.
     */
    public ProductOrderAndItems findByOrderNo(String orderNo) {
        if (TextUtils.isEmpty(orderNo)) {
            return null;
        }

        ProductOrderAndItems productOrderAndItems = null;
        Cursor cursor = database.query(
                "takeoutorder",
                null,
                "orderNo=?",
                new String[]{orderNo},
                null,
                null,
                null,
                "1"
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                productOrderAndItems = readOrder(cursor);
            }

            cursor.close();
        }
        return productOrderAndItems;
    }

    /**
     * Same as queryOrders with contain set to false, so only takeoutorder is queried and selection
     * may name only its columns.
     */
    public List<ProductOrderAndItems> queryOrders(String selection, String[] selectionArgs, int num) {
        return queryOrders(selection, selectionArgs, num, false);
    }

    /**
     * Passes an empty sortOrder. Rows are then ordered by id DESC when a limit is given, by
     * deliveryTime ASC when allocation is on, and otherwise in no set order.
     */
    public List<ProductOrderAndItems> queryOrders(String selection, String[] selectionArgs, int num, boolean contain) {
        return queryOrdersFull(selection, selectionArgs, num, contain, "");
    }

    /**
     * Builds one query whose table expression and ordering depend on contain, the allocation
     * switch and sortOrder, then turns each row into an order. This query call takes no limit
     * argument, so the limit rides at the end of the ORDER BY text, and num <= 0 means no limit.
     * Example: num 20, contain false, allocation off and an empty sortOrder give ORDER BY
     * (takeoutorder.id) DESC LIMIT 20, while num 0 gives no ORDER BY at all.
     */
    public List<ProductOrderAndItems> queryOrdersFull(String selection, String[] selectionArgs, int num, boolean contain, String sortOrder) {
        List<ProductOrderAndItems> orders = new LinkedList<>();
        // An empty groupBy adds no GROUP BY clause, so rows are not grouped unless contain sets it
        // below.
        String groupBy = "";
        String limitNum = num > 0 ? num + "" : null;
        String orderBy = limitNum != null ? "(takeoutorder.id) DESC " + "LIMIT " + limitNum : null;
        String[] columns = new String[]{"takeoutorder.*"};
        String tables = "takeoutorder";
        // contain joins the item rows so that selection can filter on takeoutorderItem columns.
        // The join yields one row per item, so GROUP BY takeoutorder.id folds them back to one row
        // per order.
        if (contain) {
            tables = "takeoutorder LEFT JOIN takeoutorderItem ON takeoutorder.id=takeoutorderItem.orderId";
            groupBy = "takeoutorder.id";
        }
        // When allocation is enabled, the allocation task table is joined onto the table
        // expression, keeping the item join chosen for contain; groupBy stays set. takeoutorder.*
        // comes first so readOrder's positional reads still line up.
        if (AppConfig.isAllocationEnabled()) {
            tables = tables + " LEFT JOIN productorderallocationtask ON takeoutorder.orderNo=productorderallocationtask.productOrderNo";
            // With allocation on, orders come earliest delivery first, the id ordering is dropped,
            // and the limit, when given, is appended after the delivery ordering.
            orderBy = limitNum != null ? "(takeoutorder.deliveryTime) ASC " + "LIMIT " + limitNum : "(takeoutorder.deliveryTime) ASC ";
            columns = new String[]{"takeoutorder.*,productorderallocationtask.*"};
        }
        // A non-empty sortOrder replaces every ordering chosen above. With a limit it must end in
        // a space, because "LIMIT" is appended to it directly: "datetime DESC " with num 20 gives
        // datetime DESC LIMIT 20.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = limitNum != null ? sortOrder + "LIMIT " + limitNum : sortOrder;
        }
        Cursor cursor = database.query(
                tables,
                columns,
                selection,
                selectionArgs,
                groupBy,
                null,
                orderBy
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ProductOrderAndItems productOrderAndItems = readOrder(cursor);
                    if (AppConfig.isAllocationEnabled()) {
                        // The task columns are found by name because they follow takeoutorder.* in
                        // each row. uid is NULL when the left join found no task for this orderNo,
                        // and then neither a task nor any task items are attached.
                        Long taskUid = cursor.isNull(cursor.getColumnIndex("uid")) ? null : cursor.getLong(cursor.getColumnIndex("uid"));
                        Short status = cursor.isNull(cursor.getColumnIndex("status")) ? null : cursor.getShort(cursor.getColumnIndex("status"));
                        String remarks = cursor.isNull(cursor.getColumnIndex("remarks")) ? null : cursor.getString(cursor.getColumnIndex("remarks"));
                        if (taskUid != null) {
                            ProductorderAllocationTask task = new ProductorderAllocationTask();
                            task.setUid(taskUid);
                            task.setStatus(status.shortValue());
                            task.setRemarks(remarks);
                            productOrderAndItems.setAllocationTask(task);
                        }
                        // Each item gets the first task item that matches both this task uid and
                        // the item's id. This runs one extra query per item for every order that
                        // has a task.
                        if (CollectionUtil.isNotEmpty(productOrderAndItems.getOrderItems())) {
                            for (Item item : productOrderAndItems.getOrderItems()) {
                                if (taskUid != null) {
                                    List<ProductorderAllocationTaskItem> productorderAllocationTaskItems = AllocationTaskItemDao.INSTANCE.queryItems("productorderallocationtaskUid=? AND productOrderItemId=?", new String[]{taskUid.toString(), item.getId().toString()});
                                    if (CollectionUtil.isNotEmpty(productorderAllocationTaskItems)) {
                                        item.setTaskItem(productorderAllocationTaskItems.get(0));
                                    }
                                }
                            }
                        }
                    }
                    orders.add(productOrderAndItems);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return orders;
    }

    /**
     * Counts matching rows by selecting only their ids and reading the cursor's row count. A
     * closed database yields 0 without running the query.
     */
    public int countOrders(String selection, String[] selectionArgs) {
        if (!database.isOpen()) {
            return 0;
        }
        int total = 0;
        AppLog.debug("chl", "takeout search!!!!!!!!!!!!!! searchKeywords:" + selection);
        Cursor cursor = database.query(
                "takeoutorder",
                new String[]{"id"},
                selection,
                selectionArgs,
                null,
                null,
                null);
        if (cursor != null) {
            total = cursor.getCount();
            cursor.close();
        }
        return total;
    }

    /**
     * Counts joined order and refund-request rows, so an order is counted once per matching
     * request and orders without any request are not counted. The state list becomes an OR chain:
     * [1, 2] gives where porr.state=1 or porr.state=2. A null orderState adds no filter and counts
     * every joined row.
     */
    public int countByState(OrderState orderState) {
        int rowsNum = 0;
        String where = "";
        if (null != orderState) {
            List<Integer> integerList = orderState.getOrderState();
            int size = integerList.size();
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    s.append("porr.state=" + integerList.get(i));
                } else {
                    s.append("porr.state=" + integerList.get(i) + " or ");
                }
            }
            where = "where " + s;
        }

        String sql = "select too.id from takeoutorder too INNER JOIN productOrderRefundRequest porr ON too.id=porr.productOrderId " +
                where + " order by too.id DESC";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null);
        if (null != cursor) {
            rowsNum = cursor.getCount();
            cursor.close();
        }
        return rowsNum;
    }

    /**
     * Builds the same state filter as countByState and passes it to queryWithRefundRequests, so
     * the list length equals countByState's result for the same orderState.
     */
    public List<ProductOrderAndItems> queryByState(OrderState orderState) {
        String where = "";
        if (null != orderState) {
            List<Integer> integerList = orderState.getOrderState();
            int size = integerList.size();
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    s.append("porr.state=" + integerList.get(i));
                } else {
                    s.append("porr.state=" + integerList.get(i) + " or ");
                }
            }
            where = "where " + s;
        }
        return queryWithRefundRequests(where);
    }

    /**
     * 查询未完成订单金额与数量
     */
    public Pair<BigDecimal, Integer> sumNotCompletedAmountAndCount(String from, String to) {
        // Sums totalAmount and counts rows whose state is neither 4 nor 3. A NULL state becomes -1
        // through COALESCE and is therefore included. The datetime filter applies only when both
        // bounds are non-empty and both convert through DateUtil.toMillis to a positive value;
        // otherwise rows of every date are counted.
        BigDecimal amount = BigDecimal.ZERO;
        String where = "COALESCE(state, -1) <> 4 AND COALESCE(state, -1) <> 3";
        String[] args = null;
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            long fromMillis = DateUtil.toMillis(from);
            long toMillis = DateUtil.toMillis(to);
            if (fromMillis > 0 && toMillis > 0) {
                where += " AND datetime >= ? AND datetime <= ?";
                args = new String[]{String.valueOf(fromMillis), String.valueOf(toMillis)};
            }
        }
        Cursor query = database.
                query("takeoutorder",
                        new String[]{"SUM(totalAmount) as allAmount", "COUNT(*) as orderCount"},
                        where, args, null, null, null);
        int count = 0;
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    int index = query.getColumnIndex("orderCount");
                    if (index > -1) {
                        count = query.getInt(index);
                    }
                    // SUM over zero rows is NULL, so the amount is read only when at least one row
                    // matched; otherwise it stays ZERO. The text is parsed by NumberUtil2 because
                    // the amounts are stored as decimal strings.
                    if (count > 0) {
                        index = query.getColumnIndex("allAmount");
                        if (index > -1) {
                            String allAmount = query.getString(index);
                            if (allAmount != null) {
                                amount = NumberUtil2.toBigDecimal(allAmount);
                            }
                        }
                    }
                }
            } finally {
                query.close();
            }
        }
        AppLog.info("lucky", " == searchNoCompleteOrderAmountAndCount,amount==" + amount + ",count=" + count);
        return new Pair<>(amount, count);
    }

    /**
     * Delegates unchanged to querySearchAmountAndCount.
     */
    public Pair<BigDecimal, Integer> searchAmountAndCount(String orderSource, Integer sourceType, String from, String to) {
        return querySearchAmountAndCount(orderSource, sourceType, from, to);
    }

    /**
     * Totals tickets that came from web orders and joins takeoutorder on either of its order
     * numbers, so that the order's orderSource and sourceType can be checked. A ticket counts as a
     * web ticket when it has a non-empty webOrderNo or a non-empty webOriginalOrderSource, and
     * held or reversed tickets are left out. The ticket is matched against both its own source and
     * the joined order's source, so either one can satisfy the filter.
     */
    private Pair<BigDecimal, Integer> querySearchAmountAndCount(String orderSource, Integer sourceType, String from, String to) {
        AppLog.debug("lucky", "searchTakeoutOrderAmountAndCount!!!!!!!!!!!!!! searchKeywords:" + orderSource + ",sourceType=" + sourceType);
        BigDecimal amount = BigDecimal.ZERO;
        int count = 0;
        // An empty source becomes "%", which LIKE matches against any text, including the empty
        // text that COALESCE supplies, so every source passes the keyword filter.
        String searchKeywords = TextUtils.isEmpty(orderSource) ? "%" : orderSource;
        // Any source containing ZIYING selects the broader filter below, which also accepts
        // tickets with no source at all.
        boolean ziying = searchKeywords.contains("ZIYING");
        // 退款单 allAmount 取负、count 不计
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();
        sql.append("SELECT ");
        // Refund tickets add minus the absolute amount and are not counted. Example: a 30.00 sale
        // and a 10.00 refund ticket give allAmount 20.00 and orderCount 1, and ABS makes the
        // refund negative whether it was stored as 10.00 or -10.00.
        sql.append("COALESCE(SUM(CASE WHEN COALESCE(ticket.refund, 0) = 1 ");
        sql.append("THEN -ABS(ticket.totalAmount) ELSE ticket.totalAmount END), 0) AS allAmount, ");
        sql.append("SUM(CASE WHEN COALESCE(ticket.refund, 0) = 0 THEN 1 ELSE 0 END) AS orderCount ");
        sql.append("FROM ").append("ticket").append(" ticket ");
        sql.append("LEFT JOIN ").append("takeoutorder").append(" too ");
        sql.append("ON (too.orderNo = ticket.webOrderNo ");
        sql.append("OR too.webOrderNo = ticket.webOrderNo) ");
        sql.append("WHERE (ticket.webOrderNo IS NOT NULL AND ticket.webOrderNo != '' ");
        sql.append("OR COALESCE(ticket.webOriginalOrderSource, '') != '') ");
        sql.append("AND COALESCE(ticket.isHangReceipt, 0) = 0 ");
        sql.append("AND COALESCE(ticket.reversed, 0) = 0 ");
        // For a ZIYING keyword, rows pass when either source matches the keyword, or when the
        // ticket or the joined order has no source. A ticket with no matching order gets an empty
        // orderSource from COALESCE and so always passes.
        if (ziying) {
            sql.append("AND ((COALESCE(ticket.webOriginalOrderSource, '') LIKE ? ")
               .append("OR COALESCE(too.orderSource, '') LIKE ?) ");
            sql.append("OR COALESCE(ticket.webOriginalOrderSource, '') = '' ");
            sql.append("OR COALESCE(too.orderSource, '') = '') ");
        } else {
            // 普通搜索：额外用 webOriginalOrderSource / orderSource 兜底
            sql.append("AND (COALESCE(ticket.webOriginalOrderSource, '') LIKE ? ")
               .append("OR COALESCE(too.orderSource, '') LIKE ? ");
            // With a sourceType, rows whose ticket or order source equals AOXIANG also pass, but
            // only when the joined order's sourceType equals it. A ticket with no matching order
            // gets sourceType 0.
            if (sourceType != null) {
                sql.append("OR ((COALESCE(ticket.webOriginalOrderSource, '') = ? ")
                   .append("OR COALESCE(too.orderSource, '') = ?) ");
                sql.append("AND COALESCE(too.sourceType, 0) = CAST(? AS INTEGER)) ");
            }
            sql.append(") ");
        }
        // 排除排队取号小票
        sql.append("AND COALESCE(ticket.webOriginalOrderSource, '') != 'ZIYING_QUEUE' ");
        sql.append("AND COALESCE(too.orderSource, '') != 'ZIYING_QUEUE' ");

        // Arguments are added in placeholder order: the two LIKE values, then the two AOXIANG
        // values and sourceType only when that clause was appended, then the date bounds. A new
        // placeholder needs its value added at the same position here.
        args.add(searchKeywords);
        args.add(searchKeywords);
        if (!ziying && sourceType != null) {
            args.add("AOXIANG");
            args.add("AOXIANG");
            args.add(String.valueOf(sourceType));
        }

        // 日期范围：筛选票据自身的 datetime
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            sql.append("AND ticket.datetime >= ? ");
            sql.append("AND ticket.datetime <= ? ");
            args.add(from);
            args.add(to);
        }

        // A closed database skips the query, and the method returns ZERO and 0.
        if (database.isOpen()) {
            Cursor query = database.rawQuery(sql.toString(), args.toArray(new String[0]));
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        int index = query.getColumnIndex("orderCount");
                        if (index > -1) {
                            count = query.getInt(index);
                        }
                        // The amount is parsed even when only refund tickets matched, so a
                        // negative total is kept.
                        index = query.getColumnIndex("allAmount");
                        if (index > -1) {
                            String allAmount = query.getString(index);
                            if (allAmount != null) {
                                amount = NumberUtil2.toBigDecimal(allAmount);
                            }
                        }
                    }
                } finally {
                    query.close();
                }
            }
        }
        AppLog.debug("lucky", "searchTakeoutOrderAmountAndCount!!!!!!!!!!!!!! orderSource = " + orderSource + ",sourceType=" + sourceType + ",amount=" + amount + ",count=" + count);
        return new Pair<>(amount, count);
    }

    /**
     * Runs the order and refund-request join with the given where text, which may be empty, newest
     * id first, and attaches one refund request to each row's order. The request columns get
     * p-prefixed aliases because state and comment also exist in takeoutorder, so the by-name
     * reads below find the request's values. too.* comes first so that readOrder's positional
     * reads still line up.
     */
    private List<ProductOrderAndItems> queryWithRefundRequests(String where) {
        List<ProductOrderAndItems> orders = new ArrayList<>();
        String sql = "select too.*, " +
                "porr.uid puid, " +
                "porr.productOrderId pproductOrderId, " +
                "porr.productOrderUserId pproductOrderUserId," +
                "porr.state pstate, " +
                "porr.comment pcomment, " +
                "porr.createDateTime pcreateDateTime, " +
                "porr.updateDateTime pupdateDateTime " +
                "from takeoutorder too INNER JOIN productOrderRefundRequest porr ON too.id=porr.productOrderId " +
                where + " order by too.id DESC";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ProductOrderAndItems productOrderAndItems = readOrder(cursor);
                    // The request fields are read by alias, and a NULL uid or id comes back as 0
                    // from getLong.
                    long uid = cursor.getLong(cursor.getColumnIndex("puid"));
                    long productOrderId = cursor.getLong(cursor.getColumnIndex("pproductOrderId"));
                    long productOrderUserId = cursor.getLong(cursor.getColumnIndex("pproductOrderUserId"));
                    int state = cursor.getInt(cursor.getColumnIndex("pstate"));
                    String comment = cursor.getString(cursor.getColumnIndex("pcomment"));
                    String createDateTime = cursor.getString(cursor.getColumnIndex("pcreateDateTime"));
                    String updateDateTime = cursor.getString(cursor.getColumnIndex("pupdateDateTime"));
                    SyncProductOrderRefundRequest syncProductOrderRefundRequest = new SyncProductOrderRefundRequest();
                    syncProductOrderRefundRequest.setUid(uid);
                    syncProductOrderRefundRequest.setProductOrderId(productOrderId);
                    syncProductOrderRefundRequest.setProductOrderUserId(productOrderUserId);
                    syncProductOrderRefundRequest.setState(state);
                    syncProductOrderRefundRequest.setComment(comment);
                    syncProductOrderRefundRequest.setCreateDateTime(createDateTime);
                    syncProductOrderRefundRequest.setUpdateDateTime(updateDateTime);
                    productOrderAndItems.setProductOrderRefundRequest(syncProductOrderRefundRequest);
                    orders.add(productOrderAndItems);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return orders;
    }

    /**
     * Reads only deliveryType, orderSource and daySeq, by position, from the first match. Unlike
     * findByOrderNo, a missing order gives a new object with default fields rather than null.
     */
    public ProductOrderAndItems findOrderBriefByOrderNo(String orderNo) {
        ProductOrderAndItems productOrderAndItems = new ProductOrderAndItems();
        Cursor cursor = database.query("takeoutorder", new String[]{"deliveryType", "orderSource", "daySeq"}, "orderNo=?",
                new String[]{orderNo}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int deliveryType = cursor.getInt(0);
                String orderSource = cursor.getString(1);
                String daySeq = cursor.getString(2);
                productOrderAndItems.setDeliveryType(deliveryType);
                productOrderAndItems.setOrderSource(orderSource);
                productOrderAndItems.setDaySeq(daySeq);
            }
            cursor.close();
        }
        return productOrderAndItems;
    }

    /**
     * Returns null for an empty orderNo or when no row matches. A stored reservationTime of 0
     * means none and becomes a null Date.
     */
    public ProductOrderAndItems findReservationByOrderNo(String orderNo) {
        ProductOrderAndItems productOrderAndItems = null;
        if (!TextUtils.isEmpty(orderNo)) {
            Cursor cursor = database.query("takeoutorder", new String[]{"deliveryType", "orderSource", "reservationTime"},
                    "orderNo=?", new String[]{orderNo}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int deliveryType = cursor.getInt(0);
                    String orderSource = cursor.getString(1);
                    long reservationTime = cursor.getLong(2);
                    productOrderAndItems = new ProductOrderAndItems();
                    productOrderAndItems.setDeliveryType(deliveryType);
                    productOrderAndItems.setOrderSource(orderSource);
                    productOrderAndItems.setReservationTime(reservationTime != 0 ? new Date(reservationTime) : null);
                }
                cursor.close();
            }
        }
        return productOrderAndItems;
    }

    /**
     * Removes rows whose datetime, stored as epoch millis, is below the cutoff that
     * DateUtil.millisDaysAgo(-15) returns. Rows stored with datetime 0 for an order without a date
     * are removed too whenever that cutoff is positive.
     */
    public void deleteOlderThanWeek() {
        long datetimeBeforeWeek = DateUtil.millisDaysAgo(-15);
        AppLog.info("datetimeBeforeWeek===", datetimeBeforeWeek);
        database.delete("takeoutorder", "datetime<?", new String[]{datetimeBeforeWeek + ""});

    }

    /**
     * Creates the table and its indexes with IF NOT EXISTS, so it can run on every start; an
     * existing table is left as it is and gains no new columns here. The column order in this
     * statement is what readOrder's positional reads rely on up to payMethodCode. The database
     * handle is refreshed first. It always returns true, because a failing statement throws from
     * execSQL instead.
     */
    public boolean createTables() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS takeoutorder( id INTEGER NOT NULL PRIMARY KEY,datetime INTEGER,totalQuantity decimal(10,5),time INTEGER,millisecond INTEGER,state INTEGER,storeId INTEGER,customerAddress TEXT,customerTel TEXT,customerName TEXT,customerId INTEGER,customerNumber TEXT,orderNo TEXT,comment TEXT,paymentMethod TEXT,isOnlinePaymentCompleted INTEGER,deliveryType INTEGER,totalAmount decimal(10,5),reservationTime INTEGER,syncUid INT(19),taxFee decimal(10,5),serviceFee decimal(10,5),shippingFee decimal(10,5),orderSource TEXT,orderSourceKey TEXT,orderSourceSn TEXT,originalPrice decimal(10,5),refundStauts INTEGER,hasInvoiced INTEGER,invoiceTitle TEXT,deliveryTime INTEGER,payType INTEGER,updateTime INTEGER,packageFee decimal(10,5),totalProfit decimal(10,5),discount decimal(10,5),customerMoneyAfterPayment decimal(10,5),usedPoint decimal(10,5),pointAfterUsed decimal(10,5),pointToMoney decimal(10,5),poiReceive decimal(10,5),guiderUid INT(19),daySeq TEXT,orderItems TEXT DEFAULT '[]',extraFees TEXT DEFAULT '[]',cancelReason TEXT,refundReason TEXT,restaurantAreaName TEXT,restaurantTableName TEXT,logisticsOrderUid INTEGER,logisticsPlatform TEXT,logisticsOrderType INTEGER,webOrderNo TEXT,subscribeHangReceipt INT,subscribeKdsPrint INT,taxpayerId VARCHAR(64),activityFeeShopPart decimal(10,2),activityFeePlatFormPart decimal(10,2),productOrderPayInfoRefundLogList TEXT DEFAULT '[]',sourceType INT,businessType INT,discountInfo TEXT,downgraded SMALLINT(2) DEFAULT 0,rewardPoint decimal(10,5),orderRemindCount TINYINT(2),shippingtemplateUid INTEGER,sendWord TEXT,payMethodCode INTEGER DEFAULT NULL,isPickUpNotice INT(2),productOrderPayInfoWeightRefundLogList TEXT DEFAULT '[]',productOrderWeightRefundRequestItemList TEXT DEFAULT '[]',weightRefundRequest TEXT DEFAULT NULL,selfTakelocationUid BIGINT(19) NULL DEFAULT NULL,takeAwayInfo TEXT DEFAULT NULL,platType INTEGER,greetings TEXT,logisticsPlatformKey TEXT,reservationOrDeliveryTimeEnd INTEGER,mealCompleteStatus INTEGER DEFAULT 0);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderIdIds` ON `takeoutorder` (`id`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderOrderNoIds` ON `takeoutorder` (`orderNo`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderDatetimeIds` ON `takeoutorder` (`datetime`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderReservationTimeIds` ON `takeoutorder` (`reservationTime`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderStateIds` ON `takeoutorder` (`state`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderOrderSourceIds` ON `takeoutorder` (`orderSource`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderOrderSourceKeyIds` ON `takeoutorder` (`orderSourceKey`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderDeliveryTypeIds` ON `takeoutorder` (`deliveryType`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderCustomerTelIds` ON `takeoutorder` (`customerTel`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderSubscribeHangReceiptIds` ON `takeoutorder` (`subscribeHangReceipt`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderSelfTakelocationUidIds` ON `takeoutorder` (`selfTakelocationUid`);");
        // 预约时间/配送时间 + 状态 的复合索引，供到时提醒查询使用
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_takeoutorder_reservation ON takeoutorder(reservationTime, state);");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_takeoutorder_delivery ON takeoutorder(deliveryTime, state);");
        return true;
    }

    /**
     * Does nothing when no row has this orderNo; otherwise it removes every row that shares it.
     */
    public synchronized void deleteByOrderNo(String orderNo) {
        if (!existsByOrderNo(orderNo)) {
            return;
        }
        database.delete("takeoutorder", "orderNo=?", new String[]{orderNo});
    }


    /**
     * Rebuilds one order from the cursor's current row. Columns 0 through 67, id through
     * payMethodCode, are read by position in createTables order, so any cursor passed here must
     * start with takeoutorder.* and no column may be inserted before payMethodCode. Later columns
     * are looked up by name and skipped when absent. Each call also queries pay infos and, when
     * needed, items and downgrade history, so it costs several queries per order.
     */
    private ProductOrderAndItems readOrder(Cursor cursor) {
        ProductOrderAndItems order = new ProductOrderAndItems();
        int index = 0;
        long id = cursor.getLong(index++);
        long datetime = cursor.getLong(index++);
        // toBigDecimal reads a NULL (an amount the order came without, e.g. a socket order has no
        // taxFee) as 0 instead of throwing, and non-numeric text as 0; toContentValues writes the
        // amounts through NumberUtil2.toDbString.
        BigDecimal totalQuantity = NumberUtil2.toBigDecimal(cursor.getString(index++));
        // The time column is read only to move the index forward; toContentValues stores an empty
        // string there.
        cursor.getLong(index++);
        int millisecond = cursor.getInt(index++);
        int state = cursor.getInt(index++);
        int storeId = cursor.getInt(index++);
        String customerAddress = cursor.getString(index++);
        String customerTel = cursor.getString(index++);
        String customerName = cursor.getString(index++);
        long customerId = cursor.getLong(index++);
        String customerNumber = cursor.getString(index++);
        String orderNo = cursor.getString(index++);
        String comment = cursor.getString(index++);
        String paymentMethod = cursor.getString(index++);
        int isOnlinePaymentCompleted = cursor.getInt(index++);
        int deliveryType = cursor.getInt(index++);
        BigDecimal totalAmount = NumberUtil2.toBigDecimal(cursor.getString(index++));
        long reservationTime = cursor.getLong(index++);
        long syncUid = cursor.getLong(index++);
        BigDecimal taxFee = NumberUtil2.toBigDecimal(cursor.getString(index++));
        BigDecimal serviceFee = NumberUtil2.toBigDecimal(cursor.getString(index++));
        BigDecimal shippingFee = NumberUtil2.toBigDecimal(cursor.getString(index++));
        String orderSource = cursor.getString(index++);
        String orderSourceKey = cursor.getString(index++);
        String orderSourceSn = cursor.getString(index++);
        BigDecimal originalPrice = NumberUtil2.toBigDecimal(cursor.getString(index++));
        int refundStauts = cursor.getInt(index++);
        int hasInvoiced = cursor.getInt(index++);
        String invoiceTitle = cursor.getString(index++);
        long deliveryTime = cursor.getLong(index++);
        int payType = cursor.getInt(index++);
        long updateTime = cursor.getLong(index++);
        BigDecimal packageFee = NumberUtil2.toBigDecimal(cursor.getString(index++));
        BigDecimal totalProfit = NumberUtil2.toBigDecimal(cursor.getString(index++));
        BigDecimal discount = NumberUtil2.toBigDecimal(cursor.getString(index++));
        BigDecimal customerMoneyAfterPayment = NumberUtil2.toBigDecimal(cursor.getString(index++));
        BigDecimal usedPoint = NumberUtil2.toBigDecimal(cursor.getString(index++));
        BigDecimal pointAfterUsed = NumberUtil2.toBigDecimal(cursor.getString(index++));
        BigDecimal pointToMoney = NumberUtil2.toBigDecimal(cursor.getString(index++));
        BigDecimal poiReceive = NumberUtil2.toBigDecimal(cursor.getString(index++));
        long guiderUid = cursor.getLong(index++);
        String daySeq = cursor.getString(index++);
        String orderItemsJson = cursor.getString(index++);
        String extraFeesJson = cursor.getString(index++);
        // orderItems and extraFees hold JSON arrays, and the schema defaults both to '[]'.
        // toContentValues never writes orderItems, so unless updateRefundInfo has written it, it
        // parses to an empty list and the items come from the item table below.
        Type itemsType = new TypeToken<List<Item>>() {
        }.getType();
        List<Item> orderItems = JsonUtil.getGson().fromJson(orderItemsJson, itemsType);
        Type extraFeesType = new TypeToken<List<ProductorderExtraFee>>() {
        }.getType();
        List<ProductorderExtraFee> extraFees = JsonUtil.getGson().fromJson(extraFeesJson, extraFeesType);
        String cancelReason = cursor.getString(index++);
        String refundReason = cursor.getString(index++);
        String restaurantAreaName = cursor.getString(index++);
        String restaurantTableName = cursor.getString(index++);
        long logisticsOrderUid = cursor.getLong(index++);
        String logisticsPlatform = cursor.getString(index++);
        int logisticsOrderType = cursor.getInt(index++);
        String webOrderNo = cursor.getString(index++);
        int subscribeHangReceipt = cursor.getInt(index++);
        int subscribeKdsPrint = cursor.getInt(index++);
        String taxpayerId = cursor.getString(index++);
        BigDecimal activityFeeShopPart = NumberUtil2.toBigDecimal(cursor.getString(index++));
        BigDecimal activityFeePlatFormPart = NumberUtil2.toBigDecimal(cursor.getString(index++));
        String refundLogs = cursor.getString(index++);
        List<ProductOrderPayInfoRefundLog> productOrderPayInfoRefundLogList = JsonUtil.getGson().fromJson(refundLogs, new TypeToken<List<ProductOrderPayInfoRefundLog>>() {
        }.getType());
        int sourceType = cursor.getInt(index++);
        int businessType = cursor.getInt(index++);
        String discountInfo = cursor.getString(index++);
        int downgraded = cursor.getInt(index++);
        // A NULL rewardPoint stays null rather than becoming 0, matching toContentValues, which
        // writes rewardPoint only when it is set.
        BigDecimal rewardPoint = cursor.isNull(index) ? null : NumberUtil2.toBigDecimal(cursor.getString(index));
        index++;
        int orderRemindCount = cursor.getInt(index++);
        long shippingtemplateUid = cursor.getLong(index++);
        String sendWord = cursor.getString(index++);
        // payMethodCode keeps NULL as null, since getInt would turn it into 0.
        Integer payMethodCode = cursor.isNull(index) ? null : cursor.getInt(index);
        index++;
        if (CollectionUtil.isEmpty(orderItems)) {
            // 订单 JSON 中没有明细时，从明细表读取
            orderItems = TakeoutOrderItemTable.INSTANCE.queryItems("orderId=?", new String[]{id + ""});
            // Each item's takeaway sub-items are fetched with that item's order id and item id.
            for (Item item : orderItems) {
                item.setOrderItemTakeawaySubItems(TakeawaySubItemTable.INSTANCE.queryItems("productOrderId=? and productOrderItemId=?", new String[]{item.getOrderId() + "", item.getId() + ""}));
            }
        }
        int isPickUpNotice = 0;
        // isPickUpNotice and every column after it are found by name, so a cursor without them
        // leaves 0 or null instead of failing.
        int isPickUpNoticeIndex = cursor.getColumnIndex("isPickUpNotice");
        if (isPickUpNoticeIndex != -1) {
            isPickUpNotice = cursor.getInt(isPickUpNoticeIndex);
        }

        Long selfTakelocationUid = null;
        int selfTakelocationUidIndex = cursor.getColumnIndex("selfTakelocationUid");
        if (selfTakelocationUidIndex != -1 && !cursor.isNull(selfTakelocationUidIndex)) {
            selfTakelocationUid = cursor.getLong(selfTakelocationUidIndex);
        }

        // These three columns are read by name through CursorUtil rather than by position.
        int platType = CursorUtil.getInt(cursor, "platType");
        long reservationOrDeliveryTimeEnd = CursorUtil.getLong(cursor, "reservationOrDeliveryTimeEnd");
        int mealCompleteStatus = CursorUtil.getInt(cursor, "mealCompleteStatus");

        order.setId(id);
        // A stored 0 means no date and becomes null. reservationTime, deliveryTime and updateTime
        // follow the same rule.
        order.setDatetime(datetime == 0 ? null : new Date(datetime));
        order.setTotalQuantity(totalQuantity);
        order.setMillisecond(millisecond);
        order.setState(state);
        order.setStoreId(storeId);
        order.setCustomerAddress(customerAddress);
        order.setCustomerTel(customerTel);
        order.setCustomerName(customerName);
        order.setCustomerId(customerId);
        order.setCustomerNumber(customerNumber);
        order.setOrderNo(orderNo);
        order.setComment(comment);
        order.setPaymentMethod(paymentMethod);
        order.setIsOnlinePaymentCompleted(isOnlinePaymentCompleted);
        order.setDeliveryType(deliveryType);
        order.setTotalAmount(totalAmount);
        order.setReservationTime(reservationTime == 0 ? null : new Date(reservationTime));
        order.setSyncUid(syncUid);
        order.setTaxFee(taxFee);
        order.setServiceFee(serviceFee);
        order.setShippingFee(shippingFee);
        order.setOrderSource(orderSource);
        order.setOrderSourceKey(orderSourceKey);
        order.setOrderSourceSn(orderSourceSn);
        order.setOriginalPrice(originalPrice);
        order.setRefundStauts(refundStauts);
        order.setHasInvoiced(hasInvoiced);
        order.setInvoiceTitle(invoiceTitle);
        order.setDeliveryType(deliveryType);
        order.setDeliveryTime(deliveryTime == 0 ? null : new Date(deliveryTime));
        // Uses > 0 rather than == 0, so any non-positive end time becomes null.
        order.setReservationOrDeliveryTimeEnd(reservationOrDeliveryTimeEnd > 0 ? new Date(reservationOrDeliveryTimeEnd) : null);
        order.setPayType(payType);
        order.setUpdateTime(updateTime == 0 ? null : new Date(updateTime));
        order.setPackageFee(packageFee);
        order.setTotalProfit(totalProfit);
        order.setDiscount(discount);
        order.setCustomerMoneyAfterPayment(customerMoneyAfterPayment);
        order.setUsedPoint(usedPoint);
        order.setPointAfterUsed(pointAfterUsed);
        order.setPointToMoney(pointToMoney);
        order.setPoiReceive(poiReceive);
        order.setGuiderUid(guiderUid);
        order.setDaySeq(daySeq);
        order.setOrderItems(orderItems);
        order.setExtraFees(extraFees);
        order.setCancelReason(cancelReason);
        order.setRefundReason(refundReason);
        order.setRestaurantAreaName(restaurantAreaName);
        order.setRestaurantTableName(restaurantTableName);
        order.setLogisticsOrderUid(logisticsOrderUid);
        order.setLogisticsPlatform(logisticsPlatform);
        order.setLogisticsOrderType(logisticsOrderType);
        order.setWebOrderNo(webOrderNo);
        order.setSubscribeHangReceipt(subscribeHangReceipt);
        order.setSubscribeKdsPrint(subscribeKdsPrint);
        order.setTaxpayerId(taxpayerId);
        order.setActivityFeeShopPart(activityFeeShopPart);
        order.setActivityFeePlatFormPart(activityFeePlatFormPart);
        // Pay infos are not kept in this row; they are fetched from OrderPayInfoDao by the order
        // id each time an order is read.
        order.setOrderPayinfos(OrderPayInfoDao.getInstance().query("productOrderId=?", new String[]{String.valueOf(order.getId())}));
        order.setProductOrderPayInfoRefundLogList(productOrderPayInfoRefundLogList);
        order.setSourceType(sourceType);
        order.setBusinessType(businessType);
        order.setDiscountInfo(discountInfo);
        order.setDowngraded(downgraded);
        order.setRewardPoint(rewardPoint);
        order.setOrderRemindCount(orderRemindCount);
        order.setShippingtemplateUid(shippingtemplateUid);
        order.setSendWord(sendWord);
        order.setPayMethodCode(payMethodCode);
        order.setPickUpNotice(isPickUpNotice);

        order.setPlatType(platType);
        order.setMealCompleteStatus(mealCompleteStatus);

        int logisticsPlatformKeyIndex = cursor.getColumnIndex("logisticsPlatformKey");
        if (logisticsPlatformKeyIndex != -1) {
            order.setLogisticsPlatformKey(cursor.getString(logisticsPlatformKeyIndex));
        }
        // The weight-refund and take-away columns hold Gson JSON. A NULL column or the text null
        // written by updateRefundInfo parses back to null.
        int productOrderPayInfoWeightRefundLogListIndex = cursor.getColumnIndex("productOrderPayInfoWeightRefundLogList");
        if (productOrderPayInfoWeightRefundLogListIndex != -1) {
            String json = cursor.getString(productOrderPayInfoWeightRefundLogListIndex);
            List<ProductOrderPayInfoWeightRefundLogList> list = JsonUtil.getGson().fromJson(json, new TypeToken<List<ProductOrderPayInfoWeightRefundLogList>>() {
            }.getType());
            order.setProductOrderPayInfoWeightRefundLogList(list);
        }
        int productOrderWeightRefundRequestItemListIndex = cursor.getColumnIndex("productOrderWeightRefundRequestItemList");
        if (productOrderWeightRefundRequestItemListIndex != -1) {
            String json = cursor.getString(productOrderWeightRefundRequestItemListIndex);
            List<ProductOrderWeightRefundRequestItemList> list = JsonUtil.getGson().fromJson(json, new TypeToken<List<ProductOrderWeightRefundRequestItemList>>() {
            }.getType());
            order.setProductOrderWeightRefundRequestItemList(list);
        }
        int weightRefundRequestIndex = cursor.getColumnIndex("weightRefundRequest");
        if (weightRefundRequestIndex != -1) {
            String json = cursor.getString(weightRefundRequestIndex);
            WeightRefundRequest request = JsonUtil.getGson().fromJson(json, WeightRefundRequest.class);
            order.setWeightRefundRequest(request);
        }

        order.setSelfTakelocationUid(selfTakelocationUid);
        int takeAwayInfoIndex = cursor.getColumnIndex("takeAwayInfo");
        if (takeAwayInfoIndex != -1) {
            String json = cursor.getString(takeAwayInfoIndex);
            ProductOrderTakeAwayInfo takeAwayInfo = JsonUtil.getGson().fromJson(json, ProductOrderTakeAwayInfo.class);
            order.setTakeAwayInfo(takeAwayInfo);
        }
        int greetingsIndex = cursor.getColumnIndex("greetings");
        if (greetingsIndex != -1) {
            order.setGreetings(cursor.getString(greetingsIndex));
        }

        // Only ELEME_WAIMAI orders have their downgrade history loaded, keyed by orderNo.
        if ("ELEME_WAIMAI".equals(orderSource)) {
            order.setDeliveryDowngradeHistory(DeliveryDowngradeDao.INSTANCE.queryByOrderNo(orderNo));
        }
        return order;
    }

    /**
     * Maps a null Date, or one at or before the epoch, to 0, the value that readers treat as no
     * date. For example, new Date(-5) is stored as 0.
     */
    private long toTimeMillis(Date date) {
        return (date == null || date.getTime() <= 0L) ? 0L : date.getTime();
    }

    /**
     * Shared by toContentValues and saveOrder's status-only update, so both write the end time the
     * same way, with 0 for none.
     */
    private void putReservationEnd(ContentValues values, ProductOrderAndItems productOrderAndItems) {
        values.put("reservationOrDeliveryTimeEnd",
                toTimeMillis(productOrderAndItems.getReservationOrDeliveryTimeEnd()));
    }

    /**
     * Flattens an order into column values for insert and update. Amounts go through
     * NumberUtil2.toDbString, dates become epoch millis with 0 for null, and lists become Gson
     * JSON. rewardPoint, weightRefundRequest, takeAwayInfo and mealCompleteStatus are put only
     * when set, and orderItems and orderRemindCount are never put. An update with these values
     * therefore leaves those stored columns as they are.
     */
    private ContentValues toContentValues(ProductOrderAndItems productOrderAndItems) {
        ContentValues values = new ContentValues();
        values.put("id", productOrderAndItems.getId());
        // A null datetime is written as 0, which readOrder turns back into null.
        values.put("datetime", productOrderAndItems.getDatetime() == null ? 0 : productOrderAndItems.getDatetime().getTime());
        values.put("totalQuantity", NumberUtil2.toDbString(productOrderAndItems.getTotalQuantity()));
        // The time column is always written as an empty string; readOrder skips it.
        values.put("time", "");
        values.put("millisecond", productOrderAndItems.getMillisecond());
        values.put("state", productOrderAndItems.getState());
        values.put("storeId", productOrderAndItems.getStoreId());
        values.put("customerAddress", productOrderAndItems.getCustomerAddress());
        values.put("customerTel", productOrderAndItems.getCustomerTel());
        values.put("customerName", productOrderAndItems.getCustomerName());
        values.put("customerId", productOrderAndItems.getCustomerId());
        values.put("customerNumber", productOrderAndItems.getCustomerNumber());
        values.put("orderNo", productOrderAndItems.getOrderNo());
        values.put("comment", productOrderAndItems.getComment());
        values.put("paymentMethod", productOrderAndItems.getPaymentMethod());
        values.put("isOnlinePaymentCompleted", productOrderAndItems.getIsOnlinePaymentCompleted());
        values.put("deliveryType", productOrderAndItems.getDeliveryType());
        values.put("totalAmount", NumberUtil2.toDbString(productOrderAndItems.getTotalAmount()));
        values.put("reservationTime", productOrderAndItems.getReservationTime() == null ? 0 : productOrderAndItems.getReservationTime().getTime());
        values.put("syncUid", productOrderAndItems.getSyncUid());
        values.put("taxFee", NumberUtil2.toDbString(productOrderAndItems.getTaxFee()));
        values.put("serviceFee", NumberUtil2.toDbString(productOrderAndItems.getServiceFee()));
        values.put("shippingFee", NumberUtil2.toDbString(productOrderAndItems.getShippingFee()));
        values.put("orderSource", productOrderAndItems.getOrderSource());
        values.put("orderSourceKey", productOrderAndItems.getOrderSourceKey());
        values.put("orderSourceSn", productOrderAndItems.getOrderSourceSn());
        values.put("originalPrice", NumberUtil2.toDbString(productOrderAndItems.getOriginalPrice()));
        values.put("refundStauts", productOrderAndItems.getRefundStauts());
        values.put("hasInvoiced", productOrderAndItems.getHasInvoiced());
        values.put("invoiceTitle", productOrderAndItems.getInvoiceTitle());
        values.put("deliveryTime", productOrderAndItems.getDeliveryTime() == null ? 0 : productOrderAndItems.getDeliveryTime().getTime());
        values.put("payType", productOrderAndItems.getPayType());
        values.put("updateTime", productOrderAndItems.getUpdateTime() != null ? productOrderAndItems.getUpdateTime().getTime() : 0);
        // When the order has no packageFee but has packages, the fee is the sum of the packages'
        // productTotalAmount: packages of 3.00 and 2.50 store 5.50. A packageFee that is set, even
        // to zero, is used as it is.
        BigDecimal packageFee = productOrderAndItems.getPackageFee();
        if (packageFee == null && CollectionUtil.isNotEmpty(productOrderAndItems.getOrderPackages())) {
            packageFee = BigDecimal.ZERO;
            for (SdkProductOrderPackage orderPackage : productOrderAndItems.getOrderPackages()) {
                packageFee = packageFee.add(orderPackage.getProductTotalAmount());
            }
        }
        values.put("packageFee", NumberUtil2.toDbString(packageFee));
        values.put("totalProfit", NumberUtil2.toDbString(productOrderAndItems.getTotalProfit()));
        values.put("discount", NumberUtil2.toDbString(productOrderAndItems.getDiscount()));
        values.put("customerMoneyAfterPayment", NumberUtil2.toDbString(productOrderAndItems.getCustomerMoneyAfterPayment()));
        values.put("usedPoint", NumberUtil2.toDbString(productOrderAndItems.getUsedPoint()));
        values.put("pointAfterUsed", NumberUtil2.toDbString(productOrderAndItems.getPointAfterUsed()));
        values.put("pointToMoney", NumberUtil2.toDbString(productOrderAndItems.getPointToMoney()));
        values.put("poiReceive", NumberUtil2.toDbString(productOrderAndItems.getPoiReceive()));
        values.put("guiderUid", productOrderAndItems.getGuiderUid());
        values.put("daySeq", productOrderAndItems.getDaySeq());
        values.put("extraFees", JsonUtil.getGson().toJson(productOrderAndItems.getExtraFees()));
        values.put("cancelReason", productOrderAndItems.getCancelReason());
        values.put("refundReason", productOrderAndItems.getRefundReason());
        values.put("restaurantAreaName", productOrderAndItems.getRestaurantAreaName());
        values.put("restaurantTableName", productOrderAndItems.getRestaurantTableName());
        values.put("logisticsOrderUid", productOrderAndItems.getLogisticsOrderUid());
        values.put("logisticsPlatform", productOrderAndItems.getLogisticsPlatform());
        values.put("logisticsPlatformKey", productOrderAndItems.getLogisticsPlatformKey());
        values.put("logisticsOrderType", productOrderAndItems.getLogisticsOrderType());
        values.put("webOrderNo", productOrderAndItems.getWebOrderNo());
        values.put("subscribeHangReceipt", productOrderAndItems.getSubscribeHangReceipt());
        values.put("subscribeKdsPrint", productOrderAndItems.getSubscribeKdsPrint());
        values.put("taxpayerId", productOrderAndItems.getTaxpayerId());
        values.put("activityFeeShopPart", NumberUtil2.toDbString(productOrderAndItems.getActivityFeeShopPart()));
        values.put("activityFeePlatFormPart", NumberUtil2.toDbString(productOrderAndItems.getActivityFeePlatFormPart()));
        values.put("productOrderPayInfoRefundLogList", JsonUtil.getGson().toJson(productOrderAndItems.getProductOrderPayInfoRefundLogList()));
        values.put("sourceType", productOrderAndItems.getSourceType());
        values.put("businessType", productOrderAndItems.getBusinessType());
        values.put("discountInfo", productOrderAndItems.getDiscountInfo());
        values.put("downgraded", productOrderAndItems.getDowngraded());
        // rewardPoint is written only when set, so an update keeps the stored value and an insert
        // leaves the column NULL.
        if (productOrderAndItems.getRewardPoint() != null) {
            values.put("rewardPoint", NumberUtil2.toDbString(productOrderAndItems.getRewardPoint()));
        }
        values.put("shippingtemplateUid", productOrderAndItems.getShippingtemplateUid());
        values.put("sendWord", productOrderAndItems.getSendWord());
        values.put("payMethodCode", productOrderAndItems.getPayMethodCode());
        values.put("isPickUpNotice", productOrderAndItems.isPickUpNotice());
        values.put("productOrderPayInfoWeightRefundLogList", JsonUtil.getGson().toJson(productOrderAndItems.getProductOrderPayInfoWeightRefundLogList()));
        values.put("productOrderWeightRefundRequestItemList", JsonUtil.getGson().toJson(productOrderAndItems.getProductOrderWeightRefundRequestItemList()));
        // weightRefundRequest and takeAwayInfo are also written only when set, so a null in the
        // object never clears a stored value.
        if (productOrderAndItems.getWeightRefundRequest() != null) {
            values.put("weightRefundRequest", JsonUtil.getGson().toJson(productOrderAndItems.getWeightRefundRequest()));
        }
        values.put("selfTakelocationUid", productOrderAndItems.getSelfTakelocationUid());
        if (productOrderAndItems.getTakeAwayInfo() != null) {
            values.put("takeAwayInfo", JsonUtil.getGson().toJson(productOrderAndItems.getTakeAwayInfo()));
        }

        values.put("platType", productOrderAndItems.getPlatType());
        values.put("greetings", productOrderAndItems.getGreetings());
        putReservationEnd(values, productOrderAndItems);
        // Only status 1 is written, so an update never moves a stored 1 back to 0, and an insert
        // without it gets the column default of 0. updateMealCompleteStatus is the only way to
        // write other values.
        if (productOrderAndItems.getMealCompleteStatus() == 1) {
            values.put("mealCompleteStatus", productOrderAndItems.getMealCompleteStatus());
        }
        return values;
    }


    /**
     * The LIMIT 1 rides inside the selection text handed to DatabaseHelper.count. Any count above
     * 0 means the id is present.
     */
    public boolean existsById(long id) {
        return DatabaseHelper.count("takeoutorder", "takeoutorder.id=? LIMIT 1", new String[]{String.valueOf(id)}) > 0L;
    }

    /**
     * Same check as existsById, keyed by orderNo.
     */
    public boolean existsByOrderNo(String orderNo) {
        return DatabaseHelper.count("takeoutorder", "orderNo=? LIMIT 1", new String[]{orderNo}) > 0L;
    }

    /**
     * Writes the passed object's count plus one rather than incrementing in SQL: a count of 0
     * becomes 1. Once the count is non-zero the order no longer matches queryDueOrders. Every row
     * with this orderNo gets the new value.
     */
    public void increaseRemindCount(ProductOrderAndItems productOrderAndItems) {
        ContentValues cv = new ContentValues();
        int value = productOrderAndItems.getOrderRemindCount() + 1;
        cv.put("orderRemindCount", value);
        database.update("takeoutorder", cv, "orderNo=?", new String[]{productOrderAndItems.getOrderNo()});
    }

    /**
     * Inserts an order and its child rows. It returns false without writing anything when the id
     * already exists or orderItems is null. Child rows are written first: pay infos, then each
     * item with its takeaway sub-items, then packages, and the takeoutorder row last. Items go
     * only to the item table, because toContentValues leaves the orderItems column at its '[]'
     * default.
     */
    public synchronized boolean insertOrder(ProductOrderAndItems productOrderAndItems) {
        if (existsById(productOrderAndItems.getId())) {
            return false;
        }

        if (productOrderAndItems.getOrderItems() != null) {
            List<OrderPayInfo> orderPayinfos = productOrderAndItems.getOrderPayinfos();
            if (CollectionUtil.isNotEmpty(orderPayinfos)) {
                for (OrderPayInfo orderPayInfo : orderPayinfos) {
                    // Pay infos with a negative amount are not saved.
                    if (orderPayInfo.getPayAmount().compareTo(BigDecimal.ZERO) < 0) {
                        continue;
                    }
                    OrderPayInfoDao.getInstance().save(orderPayInfo);
                }
            }

            for (Item item : productOrderAndItems.getOrderItems()) {
                TakeoutOrderItemTable.INSTANCE.insertItem(item);
                if (CollectionUtil.isNotEmpty(item.getOrderItemTakeawaySubItems())) {
                    for (ProductOrderItemTakeawaySubItem subItem : item.getOrderItemTakeawaySubItems()) {
                        List<ItemAttribute> attributes = subItem.getAttributes();
                        if (CollectionUtil.isNotEmpty(attributes)) {
                            for (ItemAttribute attribute : attributes) {
                                // Each attribute's uid is set from its productAttributeUid before
                                // the sub-item is stored.
                                attribute.setUid(attribute.getProductAttributeUid());
                            }
                        }
                        TakeawaySubItemTable.INSTANCE.insertItem(subItem);
                    }
                }
            }

            if (CollectionUtil.isNotEmpty(productOrderAndItems.getOrderPackages())) {
                for (SdkProductOrderPackage orderPackage : productOrderAndItems.getOrderPackages()) {
                    ProductOrderPackageTable.INSTANCE.insertPackage(orderPackage);
                }
            }
        } else {
            // A null item list is logged and rejected before any child row or the order row is
            // written.
            AppLogger.getInstance().log("网单插入失败：id: ", productOrderAndItems.getId(), ", OrderItems是NULL");
            return false;
        }

        long insert = database.insert("takeoutorder", null, toContentValues(productOrderAndItems));
        // insert returns -1 on failure; that result is logged and returned as false.
        if (insert == -1) {
            AppLogger.getInstance().log("网单插入数据库失败：id: ", productOrderAndItems.getId());
        }
        return insert != -1;
    }

    /**
     * Inserts the order when its id is new and otherwise writes only what changed. It returns 1
     * after an insert, 0 after an update that touched a row, and -1 when nothing changed, the
     * state move is not handled, or a write failed. The stored row is read through queryOrders, so
     * it comes with its items and pay infos.
     */
    public synchronized int saveOrder(ProductOrderAndItems po) {
        List<ProductOrderAndItems> orders = queryOrders(
                "takeoutorder.id=?",
                new String[]{po.getId() + ""},
                1);

        if (orders.size() == 0) {
            if (insertOrder(po)) {
                return 1;
            }
        } else {
            ProductOrderAndItems productOrderAndItems = orders.get(0);
            Integer oldStatus = productOrderAndItems.getState();
            Integer newStatus = po.getState();
            int intendedPlatType = po.getPlatType();
            // A stored platType of 8 is kept when the incoming order has 0. For example, stored 8
            // and incoming 0 sets po to 8, so dowanGrade stays false. Any other difference in
            // platType counts as a change.
            if (productOrderAndItems.getPlatType() == 8 && intendedPlatType == 0) {
                intendedPlatType = productOrderAndItems.getPlatType();
                po.setPlatType(intendedPlatType);
            }
            boolean dowanGrade = productOrderAndItems.getPlatType() != intendedPlatType;


            // When refund status, state, the downgraded flag and platType all match, the order is
            // already current and nothing is written.
            if (productOrderAndItems.getRefundStauts().equals(po.getRefundStauts())
                    && oldStatus.equals(newStatus)
                    && productOrderAndItems.getDowngraded() == po.getDowngraded()
                    && !dowanGrade
            ) {
                AppLog.debug("chl", "已经存在了");
                return -1;
            } else if (((oldStatus.equals(100) || oldStatus.equals(101) || oldStatus.equals(-1))
                    && (newStatus.equals(8) || newStatus.equals(5)))
                    || (oldStatus.equals(4) && !newStatus.equals(3))
                    || oldStatus.equals(3)
            ) {
                // This branch runs when the stored state is 100, 101 or -1 and the new state is 8
                // or 5, when the stored state is 4 and the new one is not 3, or when the stored
                // state is 3. For example, stored 4 and incoming 2 enters here, while stored 4 and
                // incoming 3 does not. If the downgraded flag changed, the pay infos are saved
                // again and the whole row is rewritten through updateOrder.
                if (productOrderAndItems.getDowngraded() != po.getDowngraded()) {
                    // 降级状态变化时，更新订单支付信息
                    List<OrderPayInfo> orderPayinfos = po.getOrderPayinfos();
                    if (CollectionUtil.isNotEmpty(orderPayinfos)) {
                        for (OrderPayInfo info : orderPayinfos) {
                            // 金额为负数的支付信息不写入数据库
                            if (info.getPayAmount().compareTo(BigDecimal.ZERO) < 0) {
                                continue;
                            }
                            int s = OrderPayInfoDao.getInstance().save(info);
                            AppLogger.getInstance().log("网单id: ", po.getId(), ",降级单更新orderPayInfos，操作：" + s + ",金额：" + info.getPayAmount());
                        }
                    }
                    return !updateOrder(po) ? -1 : 0;
                } else {
                    // With the downgraded flag unchanged, only state, refund status, both reasons,
                    // platType and the reservation end time are written.
                    ContentValues values = new ContentValues();
                    values.put("state", po.getState());
                    values.put("refundStauts", po.getRefundStauts());
                    values.put("cancelReason", po.getCancelReason());
                    values.put("refundReason", po.getRefundReason());
                    values.put("platType", intendedPlatType);
                    putReservationEnd(values, po);
                    int rowsNum = database.update("takeoutorder", values, "takeoutorder.id=?", new String[]{po.getId() + ""});
                    AppLog.debug("chl", "rowsNum === " + rowsNum);
                    return rowsNum <= 0 ? -1 : 0;

                }
            } else {
                // Outside those state moves the stored state is kept. A change in the downgraded
                // flag rewrites every other column but leaves state, refund status and both
                // reasons as they are stored.
                if (productOrderAndItems.getDowngraded() != po.getDowngraded()) {
                    ContentValues cv = toContentValues(po);
                    cv.remove("state");
                    cv.remove("refundStauts");
                    cv.remove("cancelReason");
                    cv.remove("refundReason");
                    return database.update("takeoutorder", cv, "takeoutorder.id=?", new String[]{po.getId() + ""}) <= 0 ? -1 : 0;

                } else if (dowanGrade) {
                    // Only platType differs, so only it is written. When neither the flag nor
                    // platType differs, the method falls through to -1.
                    ContentValues values = new ContentValues();
                    values.put("platType", intendedPlatType);
                    return database.update("takeoutorder", values, "takeoutorder.id=?", new String[]{po.getId() + ""}) <= 0 ? -1 : 0;
                }
            }
        }
        return -1;
    }

    /**
     * Writes refund results for an existing order. Each item is updated in the item table, and the
     * refund logs, package fee and weight-refund data replace the stored JSON columns. orderItems
     * must not be null. When no item row was updated, the items are stored as JSON in the
     * orderItems column instead, and if that list is non-empty readOrder then prefers it over the
     * item table.
     */
    public synchronized boolean updateRefundInfo(long id, List<Item> orderItems, List<ProductOrderPayInfoRefundLog> productOrderPayInfoRefundLogList, BigDecimal packageFee,
                                                 WeightRefundRequest request, List<ProductOrderWeightRefundRequestItemList> weightRefundRequestItems, List<ProductOrderPayInfoWeightRefundLogList> weightRefundLogs) {
        if (!existsById(id)) {
            return false;
        }
        boolean updated = false;
        for (Item item : orderItems) {
            // updateItem is called before the || check, so every item is still updated. updated
            // stays true once any single update succeeds.
            if (TakeoutOrderItemTable.INSTANCE.updateItem(item) || updated) {
                updated = true;
            }
        }

        ContentValues values = new ContentValues();
        if (!updated) {
            values.put("orderItems", JsonUtil.getGson().toJson(orderItems));
        }
        values.put("productOrderPayInfoRefundLogList", JsonUtil.getGson().toJson(productOrderPayInfoRefundLogList));
        values.put("packageFee", NumberUtil2.toDbString(packageFee));
        // request and the lists are written through Gson even when they are null. Gson renders
        // null as the text null, which readOrder parses back to null.
        values.put("weightRefundRequest", JsonUtil.getGson().toJson(request));
        values.put("productOrderWeightRefundRequestItemList", JsonUtil.getGson().toJson(weightRefundRequestItems));
        values.put("productOrderPayInfoWeightRefundLogList", JsonUtil.getGson().toJson(weightRefundLogs));
        int rowsNum = database.update("takeoutorder", values, "takeoutorder.id=?", new String[]{id + ""});
        return rowsNum > 0;
    }

    /**
     * Writes only the state column. It returns false when the id is absent, and otherwise true
     * when the update touched a row.
     */
    public synchronized boolean updateState(long id, int state) {
        AppLog.debug("chl", "QQQQQQQ TablePrinterImage editData = ");
        if (!existsById(id)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        int rowsNum = database.update("takeoutorder", cv, "takeoutorder.id=?", new String[]{id + ""});
        AppLog.debug("chl", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    /**
     * Writes only the comment column, with the same existence check and result as updateState.
     */
    public synchronized boolean updateComment(long id, String comment) {
        if (!existsById(id)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("comment", comment);
        int rowsNum = database.update("takeoutorder", cv, "takeoutorder.id=?", new String[]{id + ""});
        AppLog.debug("chl", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    /**
     * Rewrites the row from toContentValues. Columns that it omits when unset keep their stored
     * values, as do orderItems and orderRemindCount.
     */
    public synchronized boolean updateOrder(ProductOrderAndItems productOrderAndItems) {
        AppLog.debug("chl", "QQQQQQQ TablePrinterImage editData = ");
        if (!existsById(productOrderAndItems.getId())) {
            return false;
        }
        ContentValues cv = toContentValues(productOrderAndItems);
        int rowsNum = database.update("takeoutorder", cv, "takeoutorder.id=?",
                new String[]{productOrderAndItems.getId() + ""});
        AppLog.debug("chl", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    /**
     * Updates the state of every row with this orderNo and returns true when at least one row
     * changed.
     */
    public synchronized boolean updateStateByOrderNo(String orderNo, int state) {
        if (!existsByOrderNo(orderNo)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        return database.update("takeoutorder", cv, "orderNo=?", new String[]{orderNo}) > 0;
    }

    /**
     * Writes only daySeq, the same value that findOrderBriefByOrderNo reads back.
     */
    public synchronized boolean updateDaySeq(long id, String daySeq) {
        if (!existsById(id)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("daySeq", daySeq);
        int rowsNum = database.update("takeoutorder", cv, "takeoutorder.id=?", new String[]{id + ""});
        AppLog.debug("chl", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    /**
     * Writes only delivery type and the customer's address, name and phone; every other column is
     * left as stored.
     */
    public synchronized boolean updateDeliveryInfo(ProductOrderAndItems productOrderAndItems) {
        long id = productOrderAndItems.getId();
        if (!existsById(id)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("deliveryType", productOrderAndItems.getDeliveryType());
        cv.put("customerAddress", productOrderAndItems.getCustomerAddress());
        cv.put("customerName", productOrderAndItems.getCustomerName());
        cv.put("customerTel", productOrderAndItems.getCustomerTel());
        int rowsNum = database.update("takeoutorder", cv, "takeoutorder.id=?", new String[]{id + ""});
        return rowsNum > 0;
    }

    /**
     * A null time is stored as 0, which readOrder turns back into null.
     */
    public synchronized boolean updateDeliveryTime(long id, Date deliveryTime) {
        if (!existsById(id)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("deliveryTime", deliveryTime == null ? 0 : deliveryTime.getTime());
        int rowsNum = database.update("takeoutorder", cv, "takeoutorder.id=?", new String[]{id + ""});
        AppLog.debug("chl", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    /**
     * Unlike toContentValues, which only ever writes 1, this writes any value, including 0, to
     * every row with this orderNo.
     */
    public synchronized boolean updateMealCompleteStatus(String orderNo, int mealCompleteStatus) {
        if (!existsByOrderNo(orderNo)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("mealCompleteStatus", mealCompleteStatus);
        return database.update("takeoutorder", values, "orderNo=?", new String[]{orderNo}) > 0;

    }

    /**
     * Writes only isPickUpNotice, with the same existence check and result as updateState.
     */
    public synchronized boolean updatePickUpNotice(long id, int isPickUpNotice){
        AppLog.debug("chl", "QQQQQQQ TablePrinterImage editData = ");
        if (!existsById(id)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("isPickUpNotice", isPickUpNotice);
        int rowsNum = database.update("takeoutorder", cv, "takeoutorder.id=?", new String[]{id + ""});
        AppLog.debug("chl", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    /**
     * Writes state and refund status together in one update, so the two cannot be stored
     * separately by this call.
     */
    public synchronized boolean updateStateAndRefundStatus(long id, int state, int refundStatus) {
        if (!existsById(id)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        cv.put("refundStauts", refundStatus);
        int rowsNum = database.update("takeoutorder", cv, "takeoutorder.id=?", new String[]{id + ""});
        return rowsNum > 0;
    }

    /**
     * Finds orders that need a reminder: a reservation time or delivery time that is set and
     * earlier than now plus advanceMinutes, a reminder count that is NULL or 0, and a state other
     * than 3 or 4. For example, advanceMinutes 15 puts the cutoff 900000 ms ahead of now, so an
     * order due in ten minutes matches. SELECT * keeps the createTables column order that
     * readOrder needs.
     */
    public List<ProductOrderAndItems> queryDueOrders(int advanceMinutes) {
        List<ProductOrderAndItems> list = new ArrayList<>();
        // advanceMinutes * 60 is evaluated as an int, then widened to long by the 1000L factor.
        // The cutoff is built into the SQL text as a plain number.
        long time = System.currentTimeMillis() + advanceMinutes * 60 * 1000L;
        String sql = "SELECT * FROM takeoutorder WHERE " +
                "(" +
                "    (reservationTime IS NOT NULL AND reservationTime != 0 AND reservationTime < " + time + ") " +
                "    OR " +
                "    (deliveryTime IS NOT NULL AND deliveryTime != 0 AND deliveryTime < " + time + ") " +
                ") " +
                "AND (orderRemindCount IS NULL OR orderRemindCount=0) " +
                "AND state NOT IN (3, 4)";

        Cursor cursor = database.rawQuery(sql, null, null);


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ProductOrderAndItems order = readOrder(cursor);
                    list.add(order);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 将 socket 订单转换为网单数据并写入
     */
    public void syncFromSocketOrders() {
        // Converts every stored socket order and its items into a ProductOrderAndItems and inserts
        // it. insertOrder skips ids already present, so running this again adds only new orders. A
        // failed socket-order query is printed and leaves the list null, so nothing is converted.
        SocketOrderDao socketOrderDao = SocketOrderDao.getInstance();
        List<SocketOrder> socketOrders = null;
        try {
            socketOrders = socketOrderDao.query(null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (CollectionUtil.isNotEmpty(socketOrders)) {
            // Socket order dates are parsed as yyyy-MM-dd HH:mm:ss with one formatter per call.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (SocketOrder socketOrder : socketOrders) {
                SdkSocketOrder sdkSocketOrder = socketOrder.getSdkSocketOrder();
                ProductOrderAndItems productOrderAndItems = new ProductOrderAndItems();
                productOrderAndItems.setId(sdkSocketOrder.getId());
                // Both parses share one try block, so an unparsable datetime also leaves
                // reservationTime unset, but the order is still converted and inserted.
                try {
                    if (!TextUtils.isEmpty(sdkSocketOrder.getDatetime())) {
                        productOrderAndItems.setDatetime(format.parse(sdkSocketOrder.getDatetime()));
                    }
                    if (!TextUtils.isEmpty(sdkSocketOrder.getReservationTime())) {
                        productOrderAndItems.setReservationTime(format.parse(sdkSocketOrder.getReservationTime()));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                productOrderAndItems.setCustomerName(sdkSocketOrder.getCustomerName());
                productOrderAndItems.setCustomerNumber(sdkSocketOrder.getCustomerNumber());
                if (sdkSocketOrder.getCustomerUid() != null) {
                    productOrderAndItems.setCustomerId(sdkSocketOrder.getCustomerUid());
                }
                productOrderAndItems.setCustomerTel(sdkSocketOrder.getCustomerTel());
                productOrderAndItems.setCustomerAddress(sdkSocketOrder.getCustomerAddress());
                productOrderAndItems.setDiscount(NumberUtil2.toBigDecimal(sdkSocketOrder.getDiscount()));
                productOrderAndItems.setTotalAmount(NumberUtil2.toBigDecimal(sdkSocketOrder.getTotalAmount()));
                productOrderAndItems.setTotalProfit(NumberUtil2.toBigDecimal(sdkSocketOrder.getTotalProfit()));
                productOrderAndItems.setTotalQuantity(NumberUtil2.toBigDecimal(sdkSocketOrder.getTotalQuantity()));
                productOrderAndItems.setOrderNo(sdkSocketOrder.getOrderNo());
                productOrderAndItems.setPaymentMethod(sdkSocketOrder.getPaymentMethod());
                productOrderAndItems.setComment(sdkSocketOrder.getComment());
                productOrderAndItems.setDeliveryType(sdkSocketOrder.getDeliveryType());
                int state = socketOrder.getState();
                // Maps the socket state to the order state: 0 becomes 1, 1 and 4 become 2, 3
                // becomes 4, and anything else becomes 3. For example, state 2 becomes 3.
                int onlineState = state == 0 ? 1 : (state == 1 ? 2 : (state == 4 ? 2 : (state == 3 ? 4 : 3)));
                productOrderAndItems.setState(onlineState);
                // When the new object carries no source, the socket order is filed under
                // ZIYING_WAIMAI.
                if (TextUtils.isEmpty(productOrderAndItems.getOrderSource())) {
                    productOrderAndItems.setOrderSource("ZIYING_WAIMAI");
                }
                // Cash gives payType 1; any other method, including null, gives 2.
                if ("Cash".equals(sdkSocketOrder.getPaymentMethod())) {
                    productOrderAndItems.setPayType(1);
                } else {
                    productOrderAndItems.setPayType(2);
                }
                productOrderAndItems.setDaySeq(sdkSocketOrder.getDaySeq());
                productOrderAndItems.setPlatType(sdkSocketOrder.getPlatType());
                // Items are looked up by the socket order id. When none are found, orderItems is
                // left as the new object holds it, and insertOrder rejects the order if that is
                // null.
                List<SdkSocketOrderItem> sdkSocketOrderItems = SdkSocketOrderItemDao.getInstance().query("orderid=?", new String[]{"" + sdkSocketOrder.getId()});
                if (CollectionUtil.isNotEmpty(sdkSocketOrderItems)) {
                    List<Item> orderItems = new ArrayList<>();
                    for (SdkSocketOrderItem sdkSocketOrderItem : sdkSocketOrderItems) {
                        Item item = new Item();
                        item.setOrderId(sdkSocketOrder.getId());
                        item.setProductName(sdkSocketOrderItem.getProductName());
                        item.setProductBarcode(sdkSocketOrderItem.getProductBarcode());
                        item.setProductUid(sdkSocketOrderItem.getProductUid());
                        item.setProductPrice(NumberUtil2.toBigDecimal(sdkSocketOrderItem.getProductPrice()));
                        // The socket item has one price and one discount, so each is copied into
                        // both the price and sell-price fields and both the product and manual
                        // discount fields.
                        item.setProductSellPrice(NumberUtil2.toBigDecimal(sdkSocketOrderItem.getProductPrice()));
                        item.setProductQuantity(NumberUtil2.toBigDecimal(sdkSocketOrderItem.getProductQuantity()));
                        item.setProductDiscount(NumberUtil2.toBigDecimal(sdkSocketOrderItem.getProductDiscount()));
                        item.setManualDiscount(NumberUtil2.toBigDecimal(sdkSocketOrderItem.getProductDiscount()));
                        item.setProductTotalAmount(NumberUtil2.toBigDecimal(sdkSocketOrderItem.getProductTotalAmount()));
                        item.setProductTotalProfit(NumberUtil2.toBigDecimal(sdkSocketOrderItem.getProductTotalProfit()));
                        item.setIsCustomerDiscount(sdkSocketOrderItem.getIsCustomerDiscount());
                        item.setCustomerDiscount(sdkSocketOrderItem.getCustomerDiscount());
                        item.setCustomerPrice(sdkSocketOrderItem.getCustomerPrice());
                        item.setPromotionRuleUid(sdkSocketOrderItem.getPromotionRuleUid());
                        item.setCustomerPoint(sdkSocketOrderItem.getIsCustomerPoint());
                        List<SdkProductAttribute> productAttributes = sdkSocketOrderItem.getSdkProductAttributes();
                        // Non-empty attribute names are joined with commas into the item comment:
                        // Large, an empty name and Hot give Large,Hot. With no attributes the
                        // comment is not set.
                        StringBuilder attributeBuilder = new StringBuilder();
                        if (CollectionUtil.isNotEmpty(productAttributes)) {
                            int size = productAttributes.size();
                            for (int i = 0; i < size; i++) {
                                String attributeName = productAttributes.get(i).getAttributeName();
                                if (TextUtils.isEmpty(attributeName)) {
                                    continue;
                                }
                                if (attributeBuilder.length() > 0) {
                                    attributeBuilder.append(",").append(attributeName);
                                } else {
                                    attributeBuilder.append(attributeName);
                                }
                            }
                            item.setComment(attributeBuilder.toString());
                        }
                        item.setTotalAmount(sdkSocketOrderItem.getTotalAmount());
                        orderItems.add(item);
                    }
                    productOrderAndItems.setOrderItems(orderItems);
                }
                // The insert result is not checked, so a duplicate id or a failed insert leaves
                // that order out and moves on to the next one.
                insertOrder(productOrderAndItems);
            }
        }
    }
}
