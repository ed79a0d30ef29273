/*
 * Round-trips rows through smaller stores: ticket payments under a serial number, payment operate
 * logs under a ticket uid, used coupons totalled per name and cashier, and the category tree. Each
 * test writes through the store or straight into a table with ContentValues and reads back through
 * the store's queries; setUp calls DatabaseHelper.init before each test so every store has its
 * database.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkTicketPayment;

@RunWith(RobolectricTestRunner.class)
public class RowTableTest {

    @Before
    public void setUp() {
        DatabaseHelper.init();
    }

    @Test
    public void ticketPaymentsRoundTripUnderTheirSn() {
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setAmount(new BigDecimal("12.50"));
        payment.setPayMethodCode(2);
        // insert files the payment under serial S1; query, update, count and removeBySn all find
        // it by that serial.
        PaymentRecordManager.getInstance().insert(payment, "S1");

        List<SdkTicketPayment> stored = PaymentRecordManager.getInstance().query("sn=?", new String[]{"S1"});
        assertEquals(1, stored.size());
        assertEquals(0, new BigDecimal("12.50").compareTo(stored.get(0).getAmount()));

        // update rewrites the S1 row with the new local order number, so exactly one row matches
        // both serial and number.
        payment.setLocalOrderNo("L9");
        PaymentRecordManager.getInstance().update(payment, "S1");
        assertEquals(1, PaymentRecordManager.getInstance().count("sn=? AND localOrderNo=?", new String[]{"S1", "L9"}));

        PaymentRecordManager.getInstance().removeBySn("S1");
        assertTrue(PaymentRecordManager.getInstance().query("sn=?", new String[]{"S1"}).isEmpty());
    }

    @Test
    public void paymentOperateLogsGoWithTheirTicket() {
        TicketPaymentOperateLogDao dao = TicketPaymentOperateLogDao.getInstance();
        // Two log entries for ticket 5 at one time; queryByTicketUid sees both and
        // deleteByTicketUid removes both.
        dao.insertLogs(5L, "2026-01-01 10:00:00", Arrays.<Object>asList("a", "b"));
        assertEquals(2, dao.queryByTicketUid(5L).size());
        dao.deleteByTicketUid(5L);
        assertTrue(dao.queryByTicketUid(5L).isEmpty());
    }

    @Test
    public void usedCouponsAreTotalledByName() {
        // Four uses of coupon C5 under ticket 9: cashier 1 uses 1 and then 2 on the first day and
        // 1 on the next, and cashier 2 uses 1 on the first day.
        addCoupon(1L, "2026-01-01 10:00:00", "C5", 1, "5.00");
        addCoupon(1L, "2026-01-01 11:00:00", "C5", 2, "10.00");
        addCoupon(2L, "2026-01-01 11:30:00", "C5", 1, "5.00");
        addCoupon(1L, "2026-01-02 09:00:00", "C5", 1, "5.00");

        // Cashier 1's first day folds into one C5 line of count 1 + 2 = 3 and discount 5.00 +
        // 10.00 = 15.00; the handover for that day takes every cashier, 1 + 2 + 1 = 4.
        List<TicketUsedCoupon> mine = CouponUsageDao.getInstance()
                .queryUsedCoupons(1L, "2026-01-01 00:00:00", "2026-01-01 23:59:59");
        assertEquals(1, mine.size());
        assertEquals(3, mine.get(0).getCount());
        assertEquals(0, new BigDecimal("15.00").compareTo(mine.get(0).getTotalDiscountPrice()));
        assertEquals(4, CouponUsageDao.getInstance()
                .getHandoverUsedCoupons("2026-01-01 00:00:00", "2026-01-01 23:59:59").get(0).getCount());
    }

    /**
     * Stores one coupon line under ticket 9 for the given cashier, time, name, count and total
     * discount.
     */
    private void addCoupon(long cashierUid, String datetime, String name, int count, String total) {
        TicketUsedCoupon coupon = new TicketUsedCoupon();
        coupon.setName(name);
        coupon.setCount(count);
        coupon.setTotalDiscountPrice(new BigDecimal(total));
        CouponUsageDao.getInstance().insertUsedCoupons(9L, cashierUid, datetime, Arrays.asList(coupon));
    }

    @Test
    public void categoryTreeListsChildrenAndFindsTheParent() {
        // Drinks (1) is a root whose children are Tea (enabled) and Old (disabled).
        addCategory(1L, 0L, "Drinks", 1);
        addCategory(2L, 1L, "Tea", 1);
        addCategory(3L, 1L, "Old", 0);

        CategoryRepository repo = CategoryRepository.getInstance();
        // listChildren returns both children whatever their state; queryByParent with these flags
        // leaves out the disabled one; findParentOption gives Drinks for Tea and null for the
        // root.
        assertEquals(2, repo.listChildren(1L).size());
        assertEquals(1, repo.queryByParent(true, false, 1L).size());
        assertEquals(2, repo.queryAll(true, true).size());
        SdkCategoryOption parent = repo.findParentOption(2L);
        assertEquals(1L, parent.getCategoryUid());
        assertNull(repo.findParentOption(1L));
    }

    /**
     * Inserts a category row straight into the table; parentUid 0 is the root, as
     * findParentOption(1L) returning null shows.
     */
    private void addCategory(long uid, long parentUid, String name, int enable) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("parentUid", parentUid);
        values.put("name", name);
        values.put("enable", enable);
        DatabaseHelper.getDatabase().insert("category", null, values);
    }
}
