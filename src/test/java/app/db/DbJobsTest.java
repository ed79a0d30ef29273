/*
 * Checks the app's database access classes (tickets, products, web orders, combos, reminders,
 * order packages, allocation items, user configs, printers, printer jobs, sync sheets and return
 * notices) against the database the started app has already opened. Each test writes rows through
 * a DAO or straight through ContentValues, then reads them back through the DAO's own queries or
 * through count, which asks DatabaseHelper.count directly. Nothing resets the database between
 * tests, so the tests use uids and order numbers of their own, measure a list before adding to it,
 * or delete their rows in a finally block or at their end.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.belrero.FlowOutReturnSyncer;
import cn.leapad.valririo.sync.entity.SyncProductReminder;
import cn.leapad.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.SdkPrinterJob;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.ProductorderAllocationTaskItem;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.TicketOnTable;
import cn.valririo.www.vo.notification.FlowOutReturnNotify;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;

/** The db jobs as the started app reaches them: ManagerApp.onCreate has run DatabaseHelper.init. */
@RunWith(RobolectricTestRunner.class)
public class DbJobsTest {

    /**
     * Counts the rows of table that match where, whose ? marks are bound to args in order; used
     * where the DAO under test offers no read of the column a test needs.
     */
    private static long count(String table, String where, String... args) {
        return DatabaseHelper.count(table, where, args);
    }

    @Test
    public void unsentTicketsAreListedUntilSent() {
        TicketDao dao = TicketDao.getInstance();
        // Rows left by other tests may already be unsent, so the list size is taken first and
        // every later size is checked relative to it.
        int before = dao.listUnsentTickets().size();
        // insertTicket returns -1 when the row is not written; both tickets are created with
        // sentState 1, which the next check shows listUnsentTickets takes as unsent.
        assertTrue(dao.insertTicket(ticket(1L, "2000-01-01 10:00:00", 1)) != -1);
        assertTrue(dao.insertTicket(ticket(2L, "2000-01-01 10:00:00", 1)) != -1);
        assertEquals(before + 2, dao.listUnsentTickets().size());

        // Setting uid 2 to sentState 2 takes it off the unsent list while uid 1 stays, so the size
        // falls from before + 2 to before + 1 and only uid 1 remains of the two.
        dao.updateSentState(2L, 2, 0);
        List<SdkTicketAdd> unsent = dao.listUnsentTickets();
        assertEquals(before + 1, unsent.size());
        assertTrue(unsent.stream().anyMatch(t -> t.getUid() == 1L) && unsent.stream().noneMatch(t -> t.getUid() == 2L));
    }

    @Test
    public void onlyTicketsAwaitingSupplementAreSupplemented() {
        TicketDao dao = TicketDao.getInstance();
        // The stored tickets are uid 3 with sentState 1 and uid 4 with sentState 15; only uid 4 is
        // treated as awaiting a supplement, as the results below show.
        dao.insertTicket(ticket(3L, DateUtil.getDateTimeStr(), 1));
        dao.insertTicket(ticket(4L, DateUtil.getDateTimeStr(), 15));
        // The incoming tickets reuse uids 3 and 4 with a local order number and a null time;
        // supplementTicket refuses uid 3 and leaves no row with L3, while for uid 4 it returns
        // true and that row ends with sentState 1 and localOrderNo L4.
        Ticket done = ticket(3L, null, 1);
        done.setLocalOrderNo("L3");
        assertFalse(dao.supplementTicket(false, done, new ArrayList<SdkTicketItem>()));
        Ticket supplement = ticket(4L, null, 1);
        supplement.setLocalOrderNo("L4");
        assertTrue(dao.supplementTicket(false, supplement, new ArrayList<SdkTicketItem>()));
        assertEquals(1, count("ticket", "uid=? AND sentState=? AND localOrderNo=?", "4", "1", "L4"));
        assertEquals(0, count("ticket", "localOrderNo=?", "L3"));
    }

    @Test
    public void ticketTotalsKeepSalesRefundsAndReversalsApart() {
        TicketDao dao = TicketDao.getInstance();
        // Three tickets of 10.00 on the first day (a plain sale, a refund and a reversed one) and
        // a fourth on the next day, which the one-day range below must leave out.
        dao.insertTicket(ticket(5L, "2026-01-01 10:00:00", 1));
        Ticket refund = ticket(6L, "2026-01-01 11:00:00", 1);
        refund.getSdkTicket().setRefund(1);
        dao.insertTicket(refund);
        Ticket reversed = ticket(7L, "2026-01-01 12:00:00", 1);
        reversed.getSdkTicket().setReversed(1);
        dao.insertTicket(reversed);
        dao.insertTicket(ticket(8L, "2026-01-02 10:00:00", 1));

        String from = "2026-01-01 00:00:00";
        String to = "2026-01-01 23:59:59";
        // The three flags pick which kind of ticket is summed: the first flag alone gives the
        // plain sale only, 10.00 over one ticket; each of the other two flags alone counts one
        // ticket of the day; all three false count none.
        Pair<BigDecimal, Integer> sales = dao.sumAmountAndCount(from, to, true, false, false);
        assertEquals(0, new BigDecimal("10.00").compareTo(sales.first));
        assertEquals(1, sales.second.intValue());
        assertEquals(1, dao.sumAmountAndCount(from, to, false, true, false).second.intValue());
        assertEquals(1, dao.sumAmountAndCount(from, to, false, false, true).second.intValue());
        assertEquals(0, dao.sumAmountAndCount(from, to, false, false, false).second.intValue());
    }

    /**
     * Builds a ticket with serial "S" + uid and amount 10.00 paid by "Cash", at the given time
     * (null allowed) and with the given sentState; the other constructor values are fixed zeros,
     * ones and nulls shared by every test here.
     */
    private static Ticket ticket(long uid, String datetime, int sentState) {
        SdkTicket sdkTicket = new SdkTicket(uid, null, new SdkCustomer(0L), null, "S" + uid, datetime,
                new BigDecimal("10.00"), BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, "Cash", 0, 0, 0, null, null);
        return new Ticket(sdkTicket, new BigDecimal("10.00"), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, sentState, 0);
    }

    @Test
    public void savedProductIsFoundByBarcodeAnyCase() {
        ProductDao2 dao = ProductDao2.getInstance();
        dao.saveProduct(product(1L, "6901234567890", "5"));
        dao.saveProduct(product(2L, "TEA1", "1"));
        // Stock 5 comes back for the exact barcode, and "tea1" finds the product saved as TEA1, so
        // findByBarcode ignores letter case.
        assertEquals(0, new BigDecimal("5").compareTo(dao.findByBarcode("6901234567890").getStock()));
        assertEquals(2L, dao.findByBarcode("tea1").getUid());

        // The no-barcode table gets uid 1 (stock 3) and uid 9 (stock 0, barcode GONE);
        // queryQuickCashProducts with no filters lists one of the two.
        NoBarcodeProductTable.getInstance().insertProducts(Arrays.asList(product(1L, "6901234567890", "3"), product(9L, "GONE", "0")));
        assertEquals(1, NoBarcodeProductTable.getInstance().queryQuickCashProducts(null, null).size());
    }

    /**
     * Builds an enabled product named "P" + uid with the given barcode and stock, sell price 2.50
     * and fixed create and update times; the other constructor values are fixed.
     */
    private static SdkProduct product(long uid, String barcode, String stock) {
        SdkProduct product = new SdkProduct(uid, null, null, null, "P" + uid, barcode, BigDecimal.ONE, new BigDecimal("2.50"),
                new BigDecimal(stock), BigDecimal.TEN, BigDecimal.ZERO, "p", BigDecimal.ZERO, BigDecimal.ZERO, "", 0,
                "", "", "", "", 1, 1, 0, "", 1, "2026-01-01 00:00:00", "2026-01-01 00:00:00");
        return product;
    }

    @Test
    public void webOrdersAreSavedOnce() {
        TakeoutOrderDao dao = TakeoutOrderDao.getInstance();
        // saveOrder returns 1 for a new order and -1 when the same id and order number arrive
        // again, and the table then holds a single W1 row.
        assertEquals(1, dao.saveOrder(order(1L, "W1", new Date())));
        assertEquals(-1, dao.saveOrder(order(1L, "W1", new Date())));
        assertEquals(1, count("takeoutorder", "orderNo=?", "W1"));
        // an open web order without an address would be listed by every later web-order screen
        DatabaseHelper.getDatabase().delete("takeoutorder", "orderNo=?", new String[]{"W1"});
    }

    /**
     * An open order (state 0), not refunded, with an empty item list and the given time, which is
     * all saveOrder needs in these tests.
     */
    private static ProductOrderAndItems order(long id, String orderNo, Date datetime) {
        ProductOrderAndItems order = new ProductOrderAndItems();
        order.setId(id);
        order.setOrderNo(orderNo);
        order.setState(0);
        order.setRefundStauts(0);
        order.setDatetime(datetime);
        order.setOrderItems(new ArrayList<Item>());
        return order;
    }

    @Test
    public void onlyCombosWithARuleAreListed() {
        // Two combo groups shown in the category, bound to rules 100 and 101; only rule 100 is
        // stored, enabled and valid over a window that holds the present, so queryByCategory lists
        // a single combo.
        addCombo(10L, 100L);
        addCombo(11L, 101L);
        ContentValues rule = new ContentValues();
        rule.put("uid", 100L);
        rule.put("type", "promotioncombo");
        rule.put("enable", 1);
        rule.put("startDatetime", "2000-01-01 00:00:00");
        rule.put("endDatetime", "2999-01-01 00:00:00");
        DatabaseHelper.getDatabase().insert("promotionrule", null, rule);
        List<?> combos = PromotionComboGroupTable.getInstance().queryByCategory(true, null, null);
        assertEquals(1, combos.size());
    }

    /**
     * Inserts a combo group row shown in the category, named "C" + uid, priced 9.90 as text and
     * tied to the given rule uid.
     */
    private void addCombo(long uid, long ruleUid) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("promotionRuleUid", ruleUid);
        values.put("comboName", "C" + uid);
        values.put("comboPrice", "9.90");
        values.put("showInCategory", 1);
        DatabaseHelper.getDatabase().insert("promotioncombogroup", null, values);
    }

    @Test
    public void productRemindersAreFoundDirectlyOrThroughLinkedProducts() {
        // Reminder 30 is tied directly to product 1 and, through the productreminderproduct link
        // row, to product 2; product 3 has neither, and its lookup gives null.
        ContentValues reminder = new ContentValues();
        reminder.put("uid", 30L);
        reminder.put("productUid", 1L);
        reminder.put("cycleDays", 7);
        reminder.put("datetime", "2026-01-02 03:04:05");
        DatabaseHelper.getDatabase().insert("productreminder", null, reminder);
        ContentValues link = new ContentValues();
        link.put("productReminderUid", 30L);
        link.put("productUid", 2L);
        DatabaseHelper.getDatabase().insert("productreminderproduct", null, link);

        SyncProductReminder found = ProductReminderTable.getInstance().findReminderByProductUid(2L);
        assertEquals(7, found.getCycleDays().intValue());
        // The stored time text is read back as a Date and formats to the same text, so nothing is
        // shifted or lost between write and read.
        assertEquals("2026-01-02 03:04:05", DateUtil.formatDateTime(found.getDatetime()));
        assertNotNull(ProductReminderTable.getInstance().findReminderByProductUid(1L));
        assertNull(ProductReminderTable.getInstance().findReminderByProductUid(3L));
    }

    @Test
    public void webOrderPackageFeeLeavesOutTheRefundedShare() {
        // Three items worth 30.00 with one refunded: the fee left is 30.00 × (3 − 1) / 3 = 20.00;
        // compareTo is used so the scale of the result does not matter.
        SdkProductOrderPackage orderPackage = new SdkProductOrderPackage();
        orderPackage.setOrderNo("W1");
        orderPackage.setPackageUid(4L);
        orderPackage.setProductQuantity(new BigDecimal("3"));
        orderPackage.setProductTotalAmount(new BigDecimal("30.00"));
        orderPackage.setRefundQuantity(BigDecimal.ONE);
        ProductOrderPackageTable.INSTANCE.insertPackage(orderPackage);
        assertEquals(0, new BigDecimal("20.00").compareTo(ProductOrderPackageTable.INSTANCE.sumPackageFee("W1")));

        // The sub item's eShop sell price must survive the round trip through
        // TakeawaySubItemTable, looked up again by its order item id 8.
        ProductOrderItemTakeawaySubItem subItem = new ProductOrderItemTakeawaySubItem();
        subItem.setProductOrderItemId(8L);
        subItem.seteShopSellPrice(new BigDecimal("2.50"));
        TakeawaySubItemTable.INSTANCE.insertItem(subItem);
        ProductOrderItemTakeawaySubItem stored = TakeawaySubItemTable.INSTANCE.queryItems("productOrderItemId=?", new String[]{"8"}).get(0);
        assertEquals(0, new BigDecimal("2.50").compareTo(stored.geteShopSellPrice()));
    }

    @Test
    public void allocationTaskItemsCarryTheirTaskAndOrderItem() {
        // The row goes in through raw column names and comes out through the DAO's mapping, so
        // this checks that the DAO reads the same columns.
        ContentValues row = new ContentValues();
        row.put("productorderallocationtaskUid", 41L);
        row.put("productOrderItemId", 42L);
        DatabaseHelper.getDatabase().insert("productorderallocationtaskitem", null, row);
        ProductorderAllocationTaskItem item = AllocationTaskItemDao.INSTANCE.queryItems("productorderallocationtaskUid=?", new String[]{"41"}).get(0);
        assertEquals(41L, item.getProductorderallocationtaskUid().longValue());
        assertEquals(42L, item.getProductOrderItemId().longValue());
    }

    @Test
    public void aUserConfigIsReadForTheSignedInAccount() {
        // The signed-in account lives in a global field of AppState; it is saved here and restored
        // in finally so later tests keep theirs.
        ValririoAccount before = AppState.valririoAccount;
        ValririoAccount account = new ValririoAccount();
        account.setUserId(1);
        AppState.valririoAccount = account;
        try {
            // The same config type is saved for user 2 and for user 1; findConfig takes no user
            // id, so it must pick the row of the account set above, user 1.
            for (int userId : new int[]{2, 1}) {
                SyncUserConfig config = new SyncUserConfig();
                config.setUserId(userId);
                config.setConfigTypeNumber(2010);
                config.setConfigValue("unit of " + userId);
                UserConfigTable.getInstance().saveOrUpdate(config);
            }
            assertEquals("unit of 1", UserConfigTable.getInstance().findConfig(2010).getConfigValue());
        } finally {
            AppState.valririoAccount = before;
        }
    }

    @Test
    public void printersAndPrinterJobsAreStoredOnce() {
        SdkUsbInfo printer = new SdkUsbInfo();
        printer.setVendorId(1155);
        printer.setProductId(22304);
        printer.setVendorName("K1");
        printer.setProductName("K1");
        printer.setProtocolType(1);
        printer.setSerialNumber("S");
        // Saving the same printer twice must leave one row for its vendor id.
        PrinterDao.getInstance().save(printer);
        PrinterDao.getInstance().save(printer);
        assertEquals(1, count("printer", "vendorId=?", "1155"));

        SdkPrinterJob job = new SdkPrinterJob();
        job.setUid(7L);
        job.setDatetime("2026-01-01 10:00:00");
        // The job's lines are stored and read back as the same list in the same order, along with
        // its index.
        job.setJob(Arrays.asList("line 1", "line 2"));
        job.setPrinterName("K1");
        job.setIndex(3);
        job.setStatus(2);
        PrinterJobDao.getInstance().insertJob(job);
        SdkPrinterJob stored = PrinterJobDao.getInstance().queryJobs("uid=?", new String[]{"7"}).get(0);
        assertEquals(Arrays.asList("line 1", "line 2"), stored.getJob());
        assertEquals(3, stored.getIndex());
        // The unfiltered query is empty only if no other printer job row is in the shared
        // database.
        PrinterJobDao.getInstance().deleteJob(stored);
        assertTrue(PrinterJobDao.getInstance().queryJobs(null, null).isEmpty());
    }

    @Test
    public void pendingReceiveSheetsAreUniqueByUid() {
        // A sync sheet with a negative uid; inserting it twice leaves one row for uid -9.
        SdkSync sync = new SdkSync(-9L);
        sync.setToSdkUser(new SdkUser(1L));
        sync.setSyncTypeNumber(-2003);
        SyncDao.getInstance().insertSync(sync);
        SyncDao.getInstance().insertSync(sync);
        assertEquals(1, count("sync", "uid=?", "-9"));
    }

    @Test
    public void returnNoticeIsOnePendingSheetWithItsItems() {
        // The notice has uid 5 and two product items; saved twice, it leaves one sync row under
        // uid -5 with type -2001 and its two product_ck rows, not four.
        FlowOutReturnNotify notify = JsonUtil.getGson().fromJson("{\"uid\":5,\"datetime\":\"2026-01-01T10:00:00.000\","
                + "\"items\":[{\"productUid\":11,\"originalQuantity\":2},{\"productUid\":12,\"originalQuantity\":2}]}", FlowOutReturnNotify.class);
        FlowOutReturnSyncer.saveNotify(notify);
        FlowOutReturnSyncer.saveNotify(notify);
        assertEquals(1, count("sync", "uid=? AND syncTypeNumber=?", "-5", "-2001"));
        assertEquals(2, count("product_ck", "syncUid=?", "-5"));
    }

    // A shift with only a refund web-order ticket shows its negative amount, not zero
    @Test
    public void aRefundOnlyWebOrderShiftKeepsItsNegativeAmount() {
        // A refund ticket tied to web order W75; searchAmountAndCount with no filters over its day
        // gives -10.00 as the amount while counting 0 orders. The row is deleted in finally.
        Ticket refund = ticket(75L, "2025-03-03 10:00:00", 2);
        refund.getSdkTicket().setRefund(1);
        refund.getSdkTicket().setWebOrderNo("W75");
        TicketDao.getInstance().insertTicket(refund);
        try {
            Pair<BigDecimal, Integer> stats = TakeoutOrderDao.getInstance().searchAmountAndCount(null, null, "2025-03-03 00:00:00", "2025-03-03 23:59:59");
            assertEquals(0, new BigDecimal("-10.00").compareTo(stats.first));
            assertEquals(0, stats.second.intValue());
        } finally {
            DatabaseHelper.getDatabase().delete("ticket", "uid=?", new String[]{"75"});
        }
    }

    // A ticket on two tables uploads each table's uid in its details
    @Test
    public void aTicketOnTwoTablesUploadsEachTablesUid() {
        Ticket onTables = ticket(76L, "2025-03-03 10:00:00", 2);
        // The tables are read from JSON with only uid and name; queryTicketAdds reads the stored
        // ticket back, and its table details keep the order given, uid 11 first.
        onTables.setSdkRestaurantTables(Arrays.asList(JsonUtil.getGson().fromJson(
                "[{\"uid\":11,\"name\":\"A1\"},{\"uid\":12,\"name\":\"A2\"}]", SdkRestaurantTable[].class)));
        TicketDao.getInstance().insertTicket(onTables);
        try {
            List<TicketOnTable> details = TicketDao.getInstance().queryTicketAdds("uid=?", new String[]{"76"}, 1).get(0).getTicketOnTable().getDetails();
            assertEquals(11L, details.get(0).getTableUid().longValue());
            assertEquals(12L, details.get(1).getTableUid().longValue());
        } finally {
            DatabaseHelper.getDatabase().delete("ticket", "uid=?", new String[]{"76"});
        }
    }
}
