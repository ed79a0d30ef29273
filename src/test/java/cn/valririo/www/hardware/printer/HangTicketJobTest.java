package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import cn.valririo.www.hardware.printer.oject.HangTicketPrintJob;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import config.AppConfig2;

/** A hang ticket with no hang template prints the plain hang ticket and names its orders and table for the print log. */
@RunWith(RobolectricTestRunner.class)
public class HangTicketJobTest {
    private static final Gson GSON = new Gson();

    @Test
    public void withoutHangTemplateTheTicketIsThePlainOneAndEachHangOrderIsLoggedOnce() {
        // The job reads the application context and the printer manager from these static fields,
        // so both are set before the ticket is built.
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        Ticket ticket = new Ticket(GSON.fromJson("{\"uid\":41,\"sn\":\"H41\",\"datetime\":\"2026-12-16 10:00:00\",\"totalAmount\":8,"
                + "\"sdkCashier\":{\"uid\":1,\"name\":\"Bo\"}}", SdkTicket.class), BigDecimal.ZERO, BigDecimal.ZERO, null, null, 0, 0);
        ticket.setSdkRestaurantTables(Collections.singletonList(GSON.fromJson("{\"uid\":7,\"name\":\"T7\"}", SdkRestaurantTable.class)));
        // The uids hold a duplicate 55 and a 0, so [55, 55, 0] must come back as [55]: each order
        // is logged once and the zero uid is dropped.
        ticket.setHangOrderTempUids(Arrays.asList(55L, 55L, 0L));
        // Quantity 2 with an amount of 8 is what the regex below expects to find as "Tea 2 8.00".
        Product tea = new Product(GSON.fromJson("{\"uid\":3,\"name\":\"Tea\",\"sellPrice\":4}", SdkProduct.class), new BigDecimal("2"));
        tea.setAmount(new BigDecimal("8"));

        HangTicketPrintJob job = new HangTicketPrintJob(ticket, Collections.singletonList(tea));
        String text = String.join("", job.toPrintStrings(new ThermalPrinter(null)));

        // The table name T7 comes before the line, and the amount 8 is printed with two decimals.
        assertTrue(text, text.matches("(?s).*T7.*Tea\\s+2\\s+8\\.00.*"));
        assertEquals(Collections.singletonList(55L), job.getHangOrderUids());
        // The single table's uid, 7, is the table named for the log.
        assertEquals(Long.valueOf(7), job.getTableUid());
        assertEquals("Tea", job.getProductDesc());
    }

    // A cart hung from the sale screen prints, on the receipt printer of the settings, its
    // receipt with the template's totals (nothing paid yet, the hang's number) and its table bill: the plain one, and
    // with the store's table bill template (as the load keeps it) one through that template
    @Test
    public void aCartHungFromTheSaleScreenPrintsItsReceiptAndTableBill() throws Exception {
        // The stub manager is cleared first, so this test prints through the manager the sign-in
        // and reload set up from the settings, not through a leftover stub.
        AppConfig2.printerManager = null;
        cn.valririo.www.app.TestSession.signIn(null, new cn.valririo.www.vo.SdkCashier(1));
        org.robolectric.android.controller.ActivityController<cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity> controller = null;
        try (TestPrinters.NetPrinter printer = new TestPrinters.NetPrinter()) {
            app.settings.AppSettings2.setPrinterIpInfo(printer.address());
            cn.valririo.www.app.ManagerApp.getInstance().reload();
            controller = org.robolectric.Robolectric.buildActivity(cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity.class).setup();
            Product tea = new Product(GSON.fromJson("{\"uid\":3,\"name\":\"Tea\",\"sellPrice\":4}", SdkProduct.class), new BigDecimal("2"));
            // One tea at price 4 and quantity 2 goes straight into the cart state. The discount
            // recalculation then gives it the 8.00 total the receipt asserts.
            cn.valririo.www.app.AppState.sellingManager.state.products.add(tea);
            cn.valririo.www.app.AppState.sellingManager.recalculateDiscount(true);
            controller.get().hangOrder();
            // The newest hang receipt is the last one in the list, and its mark number must appear
            // on the printed receipt as "No: <mark>".
            String mark = cn.valririo.www.app.AppState.hangReceipts.get(cn.valririo.www.app.AppState.hangReceipts.size() - 1).getMarkNO();

            // the receipt, then the table bill (the plain hang ticket: its lines with their amounts)
            assertTrue(printer.await("8.00\n\u001dVB"));
            String text = printer.text();
            // No leftover "#{" shows that every placeholder in the template was filled.
            assertTrue(text, text.contains("No: " + mark + "\n") && text.contains("Qty: 2") && text.contains("Total: 8.00") && !text.contains("#{"));
            // Nothing is paid on a hung cart, so "Paid" reads 0.00 even though the total is 8.00.
            assertTrue(text, text.contains("Paid: 0.00") && !text.contains("Paid: 8.00"));
            // Titled in the app's language
            assertTrue(text, text.contains("\nSales receipt\n"));
            // Only the text after the receipt's "Paid: " line is searched, so the "Tea 2 8.00"
            // line found there belongs to the plain hang ticket printed after the receipt.
            assertTrue(text, text.substring(text.indexOf("Paid: ")).matches("(?s).*\nTea\\s+2\\s+8\\.00\n.*"));

            // Row 501 is stored as the store's table bill template. The text between the two #item
            // lines is the per-item block, which renders as "Tea x 2", and the total line renders
            // as "Due 8.00".
            app.db.DatabaseHelper.getDatabase().execSQL("INSERT INTO clientPrintTemplate (uid, userId, templateType, templateSize, name, metaData, "
                    + "jsonData, isSystemDefault, thumbnailUrl, enable, createDatetime, sysUpdateDatetime) VALUES (501, 1, 5, 0, 'Bill', '{}', ?, 0, '', 1, '', '')",
                    new Object[]{"Store bill\n#item\n#{商品名称} x #{数量}\n#item\nDue #{合计}\n"});
            // The template takes effect only after this reload.
            cn.valririo.www.app.ManagerApp.getInstance().reload();
            // A second cart with the same product at quantity 2 is hung, so the templated bill
            // shows the same 8.00 total.
            cn.valririo.www.app.AppState.sellingManager.state.products.add(new Product(tea.getSdkProduct(), new BigDecimal("2")));
            cn.valririo.www.app.AppState.sellingManager.recalculateDiscount(true);
            controller.get().hangOrder();
            assertTrue(printer.await("Due 8.00\n"));
            assertTrue(printer.text(), printer.text().contains("Store bill\nTea x 2\nDue 8.00\n"));
        } finally {
            // Cleanup runs even if an assertion failed. It removes the template and the stored
            // hang receipts with their items, and it clears the printer address and the AppState
            // lists. Without it, later tests would start with leftover hangs and a stale printer.
            app.db.DatabaseHelper.deleteWhere("clientPrintTemplate", "uid=?", new String[]{"501"});
            if (controller != null) {
                controller.destroy();
            }
            app.settings.AppSettings2.setPrinterIpInfo("");
            cn.valririo.www.app.ManagerApp.getInstance().reload();
            for (cn.valririo.www.mo.HangReceipt receipt : cn.valririo.www.app.AppState.hangReceipts) {
                app.db.HangOrderItemDao.getInstance().deleteByReceipt(receipt);
                app.db.DbHelper.getInstance().delete(receipt);
            }
            // The list is replaced only after its receipts and their items have been deleted from
            // the database in the loop above.
            cn.valririo.www.app.AppState.hangReceipts = new java.util.ArrayList<>();
            cn.valririo.www.app.AppState.sameIdHangReceipts.clear();
            cn.valririo.www.app.AppState.sellingManager.clearShoppingCart();
            AppConfig2.printerManager = null;
        }
    }
}
