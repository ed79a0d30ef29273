/*
 * Records coupon codes issued to customers in the createCoupon table and uploads unsent ones to
 * the server. saveCoupon writes the local row first, updating it when the code is already present
 * and inserting it otherwise. It then posts the coupon when its sendState is 0, and the request
 * callback hands the resulting status to StatisticsRefresher.updateSendState. queryCoupons and
 * queryCouponsOrdered read rows back through parseCoupons. In this class, database is assigned
 * only in createTable, while the constructor sets tableName.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.util.ClickGuard;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import callback.ApiCallback;
import api.ApiRequestHelper;
import logger.AppLogger;
import service.StatisticsRefresher;

public class CreateCouponTable extends BaseTable {

    private static CreateCouponTable instance;

    /**
     * 创建表
     */
    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String createTable = "CREATE TABLE IF NOT EXISTS createCoupon ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "code TEXT not null," + "customerUid INTEGER,ticketUid INTEGER,promotionCouponUid INTEGER,sendState INTEGER default 0,sendCnt TINYINT default 0);";
        database.execSQL(createTable);
        return true;
    }

    // 单例模式
    private CreateCouponTable() {
        tableName = "createCoupon";
    }

    public static synchronized CreateCouponTable getInstance() {
        if (instance == null) {
            instance = new CreateCouponTable();
        }
        return instance;
    }

    public void updateCoupon(final SdkCreateCoupon coupon) {
        ContentValues values = new ContentValues();
        values.put("code", coupon.getCode());
        values.put("customerUid", coupon.getCustomerUid());
        values.put("ticketUid", coupon.getTicketUid());
        values.put("promotionCouponUid", coupon.getPromotionCouponUid());
        values.put("sendState", coupon.getSendState());
        values.put("sendCnt", coupon.getSendCnt());
        // Rows are matched by code, so every row sharing that code takes this coupon's values,
        // including sendCnt.
        database.update(tableName, values, "code=?", new String[]{"" + coupon.getCode()});
    }

    /**
     * Reads columns by position in CREATE TABLE order, skipping id at index 0. A null cursor
     * yields an empty list, and the cursor is closed once read.
     */
    public List<SdkCreateCoupon> parseCoupons(Cursor cursor) {
        List<SdkCreateCoupon> result = new LinkedList<SdkCreateCoupon>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String code = cursor.getString(1);
                    long customerUid = cursor.getLong(2);
                    long ticketUid = cursor.getLong(3);
                    long promotionCouponUid = cursor.getLong(4);
                    int sendState = cursor.getInt(5);
                    short sendCnt = cursor.getShort(6);

                    SdkCreateCoupon sdkCreateCoupon = new SdkCreateCoupon();
                    sdkCreateCoupon.setCode(code);
                    sdkCreateCoupon.setCustomerUid(customerUid);
                    sdkCreateCoupon.setTicketUid(ticketUid);
                    sdkCreateCoupon.setPromotionCouponUid(promotionCouponUid);
                    sdkCreateCoupon.setSendState(sendState);
                    sdkCreateCoupon.setSendCnt(sendCnt);

                    result.add(sdkCreateCoupon);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The row is written before any upload, whatever the send state. The exists check on code
     * keeps a second save of the same code from adding another row, since the table has no unique
     * constraint on code.
     */
    public void saveCoupon(final SdkCreateCoupon coupon) {
        //之前已经使用该条码发送过了
        if (exists("code=?", new String[]{"" + coupon.getCode()})) {
            updateCoupon(coupon);
        } else {
            // This insert leaves out sendCnt, so a new row takes the column default 0 whatever
            // coupon.getSendCnt() holds.
            ContentValues values = new ContentValues();
            values.put("code", coupon.getCode());
            values.put("customerUid", coupon.getCustomerUid());
            values.put("ticketUid", coupon.getTicketUid());
            values.put("promotionCouponUid", coupon.getPromotionCouponUid());
            values.put("sendState", coupon.getSendState());
            database.insert(tableName, null, values);
        }

        //尚未发送成功，发送到服务器
        if (coupon.getSendState() == 0) {
            // Reached only for coupons with sendState 0; coupons in any other state are stored
            // without a request.
            String url = ApiConfig.buildUrl("auth/promotioncouponcode/add/");
            AppLogger.getInstance().log("优惠券提交:" + url);

            Map<String, Object> map = new HashMap<String, Object>();
            // Coupon fields go in first and ApiConfig.DefaultParams after, so for a key present in
            // both, the default's value is sent.
            map.putAll(ClickGuard.toParams(coupon));
            map.putAll(ApiConfig.DefaultParams);
            AppLogger.getInstance().log("优惠券提交:" + map);
            ApiRequestHelper.request(url, ManagerApp.m(), map, null, null, new ApiCallback() {
                @Override
                public void error(ApiRespondData respondData) {
                    // A request that fails outright and a reply that is not successful both derive
                    // their status from getErrorState, using the URL and the combined error
                    // messages.
                    int status = StatisticsRefresher.getErrorState(url, respondData.getAllErrorMessage());
                    StatisticsRefresher.updateSendState(coupon, status);
                }

                @Override
                public void success(ApiRespondData respondData) {
                    // Status 1 is recorded only when the server reply reports success.
                    int status = 1;
                    if (!respondData.isSuccess()) {
                        status = StatisticsRefresher.getErrorState(url, respondData.getAllErrorMessage());
                    }

                    StatisticsRefresher.updateSendState(coupon, status);
                }
            });
        }
    }

    public List<SdkCreateCoupon> queryCouponsOrdered(final String where, final String[] args, final String limit) {
        // limit is passed through as the SQL LIMIT text, such as "10"; null means no limit.
        Cursor cursor = database.query(tableName, null, where, args, null, null, null, limit);
        return parseCoupons(cursor);
    }

    public List<SdkCreateCoupon> queryCoupons(final String where, final String[] args) {
        // Same as queryCouponsOrdered with no limit.
        return queryCouponsOrdered(where, args, null);
    }

}
