/*
 * Builds the per-category summary in two passes: one query walks the cashier's sale items in
 * ticket order, adds each item's quantity and amount to its top-level category, and records how
 * much each category took in each ticket; then each ticket's payments are split among those
 * categories and merged by pay method. Parent lookups use a category map loaded once at the start,
 * so climbing to the top level costs no further queries.
 */
package app.settings;

import android.database.Cursor;

import app.db.CategoryRepository;
import app.db.DatabaseHelper;
import app.db.PaymentRecordManager;
import cn.valririo.www.mo.CategorySaleStatistics;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cashier's sales since login by top-level category (sub-categories roll up; products of an
 * unknown category are left out). Returns and cancelled tickets are not counted. Each ticket's
 * payments are shared among its categories in proportion to their item amounts.
 */
public class CategoryStatisticsSource {

    public static List<CategorySaleStatistics> queryCategorySaleStatistics(String loginDatetime, SdkCashier cashier) {
        // The map is filled before the query runs, because topCategory looks parents up only in
        // it.
        Map<Long, SdkCategory> categories = new HashMap<>();
        for (SdkCategory category : CategoryRepository.getInstance().query(null, null)) {
            categories.put(category.getUid(), category);
        }
        // ticket sn -> (top category uid -> item amount), in ticket order
        Map<String, Map<Long, BigDecimal>> ticketShares = new LinkedHashMap<>();
        Map<Long, CategorySaleStatistics> result = new LinkedHashMap<>();
        // Rows come ordered by ticket id, so the linked maps keep ticket order; datetime is
        // compared with loginDatetime as text, and the query itself leaves out refunded and
        // reversed tickets.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT t.sn, p.categoryUid, ti.quantity, ti.totalAmount"
                + " FROM ticket t JOIN ticketitem ti ON ti.ticketUid=t.uid JOIN product p ON p.uid=ti.productUid"
                + " WHERE t.cashierUid=? AND t.datetime>=? AND t.refund=0 AND t.reversed=0 ORDER BY t.id",
                new String[]{String.valueOf(cashier.getUid()), loginDatetime});
        while (cursor.moveToNext()) {
            SdkCategory top = topCategory(categories, cursor.getLong(1));
            if (top == null) {
                continue;
            }
            BigDecimal amount = NumberUtil2.toBigDecimal(cursor.getString(3));
            CategorySaleStatistics stat = result.get(top.getUid());
            if (stat == null) {
                stat = new CategorySaleStatistics(top);
                result.put(top.getUid(), stat);
            }
            stat.setSaleProductQty(stat.getSaleProductQty().add(NumberUtil2.toBigDecimal(cursor.getString(2))));
            stat.setSaleAmount(stat.getSaleAmount().add(amount));
            Map<Long, BigDecimal> shares = ticketShares.get(cursor.getString(0));
            if (shares == null) {
                shares = new LinkedHashMap<>();
                ticketShares.put(cursor.getString(0), shares);
            }
            // A category's sale count rises once per ticket, on the first item of that category in
            // it, so a ticket with three items of one category adds 1.
            if (!shares.containsKey(top.getUid())) {
                stat.setSaleCount(stat.getSaleCount() + 1);
                shares.put(top.getUid(), BigDecimal.ZERO);
            }
            shares.put(top.getUid(), shares.get(top.getUid()).add(amount));
        }
        cursor.close();
        for (Map.Entry<String, Map<Long, BigDecimal>> ticket : ticketShares.entrySet()) {
            BigDecimal ticketTotal = BigDecimal.ZERO;
            for (BigDecimal share : ticket.getValue().values()) {
                ticketTotal = ticketTotal.add(share);
            }
            // A ticket whose counted items total zero is skipped, since its shares would divide by
            // zero.
            if (ticketTotal.signum() == 0) {
                continue;
            }
            List<SdkTicketPayment> payments = PaymentRecordManager.getInstance().query("sn=?", new String[]{ticket.getKey()});
            for (Map.Entry<Long, BigDecimal> share : ticket.getValue().entrySet()) {
                for (SdkTicketPayment payment : payments) {
                    // Each payment is split by share over ticket total and rounded to two places:
                    // items of category A at 30 and B at 10 with a cash payment of 50 give A 37.50
                    // and B 12.50.
                    BigDecimal part = NumberUtil2.toBigDecimal(payment.getAmount()).multiply(share.getValue())
                            .divide(ticketTotal, 2, RoundingMode.HALF_UP);
                    // result always holds the share's category, because a share key is only added
                    // after that category's statistics entry exists.
                    addPayment(result.get(share.getKey()).getSdkTicketPayments(), payment.getPayMethod(), part);
                }
            }
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Adds amount to the entry with the same pay method, or appends a new entry when none matches.
     */
    private static void addPayment(List<SdkTicketPayment> payments, String payMethod, BigDecimal amount) {
        for (SdkTicketPayment payment : payments) {
            if (payment.getPayMethod() != null && payment.getPayMethod().equals(payMethod)) {
                payment.setAmount(payment.getAmount().add(amount));
                return;
            }
        }
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethod(payMethod);
        payment.setAmount(amount);
        payments.add(payment);
    }

    /** The category's top-level ancestor (itself at the top); null when the category is not stored. */
    private static SdkCategory topCategory(Map<Long, SdkCategory> categories, long uid) {
        SdkCategory category = categories.get(uid);
        // The climb stops at a category whose parentUid is 0, at a parent missing from the map
        // (returning the last category found), or after 16 steps, so a parent cycle cannot loop
        // forever.
        for (int depth = 0; category != null && category.getParentUid() != 0 && depth < 16; depth++) {
            SdkCategory parent = categories.get(category.getParentUid());
            if (parent == null) {
                break;
            }
            category = parent;
        }
        return category;
    }
}
