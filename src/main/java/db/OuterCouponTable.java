/*
 * Records third-party coupons against tickets and lets their state be changed per ticket. Every
 * access goes through db(), which creates the table the first time it is used in the process.
 * query turns each row back into an OuterCoupon wrapped with its ticket uid and state, and
 * updateState rewrites the state of all of a ticket's coupons together.
 */
package db;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import cn.valririo.www.mo.outerCoupon.OuterCoupon;
import cn.valririo.www.mo.outerCoupon.UseOuterCoupon;

/** Third-party (group-buy) coupons used on tickets and whether they were refunded (table OuterCoupon). */
public class OuterCouponTable {
    public static final OuterCouponTable instance = new OuterCouponTable();

    private static final String TABLE = "OuterCoupon";

    /**
     * Set once the CREATE statement has run, so later calls skip it; db() is only called from
     * synchronized methods.
     */
    private boolean created;

    private SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (!created) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "ticketUid INTEGER,code TEXT,type INTEGER,sourceType INTEGER,state INTEGER)");
            created = true;
        }
        return db;
    }

    public synchronized List<UseOuterCoupon> query(String selection, String[] selectionArgs) {
        List<UseOuterCoupon> coupons = new ArrayList<>();
        // Rows come back in id order, which is insertion order. With no projection every column is
        // read, so columns are looked up by name.
        Cursor cursor = db().query(TABLE, null, selection, selectionArgs, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                OuterCoupon coupon = new OuterCoupon(cursor.getString(cursor.getColumnIndex("code")),
                        cursor.getInt(cursor.getColumnIndex("type")), cursor.getInt(cursor.getColumnIndex("sourceType")));
                coupons.add(new UseOuterCoupon(coupon, cursor.getLong(cursor.getColumnIndex("ticketUid")),
                        cursor.getInt(cursor.getColumnIndex("state"))));
            }
        } finally {
            cursor.close();
        }
        return coupons;
    }

    /** Sets the state of the ticket's coupons (2 once refunded). */
    public synchronized void updateState(long ticketUid, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Every coupon row of the ticket gets the same state; a ticket with no coupons changes
        // nothing.
        db().update(TABLE, values, "ticketUid=?", new String[]{String.valueOf(ticketUid)});
    }
}
