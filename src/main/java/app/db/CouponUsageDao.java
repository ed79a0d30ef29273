package app.db;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

import cn.valririo.www.mo.TicketUsedCoupon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Coupons used on tickets, one row per coupon kind a ticket, with the ticket's cashier and time so
 * handovers can total them.
 */
public class CouponUsageDao extends RowTable<TicketUsedCoupon> {

    private static CouponUsageDao instance;

    private CouponUsageDao() {
        super("ticketUsedCoupon", TicketUsedCoupon.class, "ticketUid BIGINT(19)", "cashierUid BIGINT(19)",
                "datetime TEXT", "name TEXT", "count INT", "totalDiscountPrice decimal(10,2)");
    }

    public static synchronized CouponUsageDao getInstance() {
        if (instance == null) {
            instance = new CouponUsageDao();
        }
        return instance;
    }

    /** Stores the coupons a ticket used, under the ticket's uid, cashier and time. */
    public void insertUsedCoupons(long ticketUid, Long cashierUid, String datetime, List<TicketUsedCoupon> coupons) {
        if (coupons == null) {
            return;
        }
        for (TicketUsedCoupon coupon : coupons) {
            ContentValues extra = new ContentValues();
            extra.put("ticketUid", ticketUid);
            if (cashierUid != null) {
                extra.put("cashierUid", cashierUid);
            }
            extra.put("datetime", datetime);
            insert(coupon, extra);
        }
    }

    /** The coupons the cashier's tickets used between the two times, totalled by coupon name. */
    public List<TicketUsedCoupon> queryUsedCoupons(long cashierUid, String beginDatetime, String endDatetime) {
        // A shift still open (no logout time yet) runs up to now.
        return sumByName("cashierUid=? AND datetime>=? AND datetime<=?",
                new String[]{String.valueOf(cashierUid), beginDatetime, endDatetime == null ? cn.valririo.www.util.DateUtil.getDateTimeStr() : endDatetime});
    }

    /** The coupons all tickets used between the two times, totalled by coupon name. */
    public List<TicketUsedCoupon> getHandoverUsedCoupons(String beginDatetime, String endDatetime) {
        return sumByName("datetime>=? AND datetime<=?", new String[]{beginDatetime, endDatetime});
    }

    private List<TicketUsedCoupon> sumByName(String where, String[] args) {
        List<TicketUsedCoupon> coupons = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT name, SUM(count), SUM(totalDiscountPrice) FROM ticketUsedCoupon WHERE "
                + where + " GROUP BY name ORDER BY name", args);
        try {
            while (cursor.moveToNext()) {
                TicketUsedCoupon coupon = new TicketUsedCoupon();
                coupon.setName(cursor.getString(0));
                coupon.setCount(cursor.getInt(1));
                String total = cursor.getString(2);
                coupon.setTotalDiscountPrice(total == null ? BigDecimal.ZERO : new BigDecimal(total));
                coupons.add(coupon);
            }
        } finally {
            cursor.close();
        }
        return coupons;
    }
}
