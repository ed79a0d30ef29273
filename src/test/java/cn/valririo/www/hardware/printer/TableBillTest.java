/*
 * Builds table bills with TableReceiptJob, renders them through a ThermalPrinter that has no
 * device, and checks the joined print strings. Each test points the shared AppConfig2 context and
 * printer manager at the Robolectric application and a TestPrinters.Manager, then sets
 * AppConfig.tableTemplate, the template whose placeholders the job fills. The @After hook clears
 * that template so no test inherits another's.
 */
package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.oject.TableReceiptJob;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import config.AppConfig2;

/** The table bill of a ticket: its own title, a weighed line counting as one item, unpaid until paid. */
@RunWith(RobolectricTestRunner.class)
public class TableBillTest {
    private static final Gson GSON = new Gson();

    @After
    public void reset() {
        AppConfig.tableTemplate = "";
    }

    /**
     * Every line sells at 4 with a stored amount of 4, so only the quantity and the weighted flag
     * differ between lines.
     */
    private static Product line(long uid, String name, String qty, boolean weighed) {
        Product p = new Product(GSON.fromJson("{\"uid\":" + uid + ",\"name\":\"" + name + "\",\"sellPrice\":4,\"weighting\":" + weighed + "}", SdkProduct.class), new BigDecimal(qty));
        p.setAmount(new BigDecimal("4"));
        return p;
    }

    @Test
    public void refundedTableBillIsTitledDeletedAndCountsAWeighedLineOnce() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        AppConfig.tableTemplate = "Count #{总数}\nPay #{支付方式}\n";
        Ticket ticket = new Ticket(GSON.fromJson("{\"uid\":31,\"sn\":\"T31\",\"refund\":1,\"datetime\":\"2026-12-16 10:00:00\",\"totalAmount\":8,"
                + "\"sdkCashier\":{\"uid\":1,\"name\":\"Bo\"}}", SdkTicket.class), BigDecimal.ZERO, BigDecimal.ZERO, null, null, 0, 0);

        String text = String.join("", new TableReceiptJob(ticket, Arrays.asList(line(1, "Bowl", "2", false), line(2, "Beef", "0.5", true)))
                .toPrintStrings(new ThermalPrinter(null)));

        // Stripping every character that is not an ASCII letter joins the title words, so the
        // check holds whatever spacing or control bytes the title carries; the refund value of 1
        // in the ticket JSON is what this test expects to bring Delete into the title.
        assertTrue(text, text.replaceAll("\\P{Alpha}", "").contains("TablebillDelete"));
        // Bowl has quantity 2 and Beef is weighed at 0.5, so the count is 2 + 1 = 3: a weighed
        // line adds one item, not its weight.
        assertTrue(text, text.contains("Count 3"));
        // No payment is recorded on the ticket, so the payment placeholder is expected to read Not
        // paid.
        assertTrue(text, text.contains("Pay Not paid"));
    }

    @Test
    public void tableBillCarriesTheTablesPayLink() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        AppConfig.tableTemplate = "#{付款二维码}\n";
        // The pay code placeholder is expected to become a QR command built from this domain
        // setting and uid 7, the ticket's only table.
        app.settings.SettingStore.put("qrCodeDomain", "pay.x");
        Ticket ticket = new Ticket(GSON.fromJson("{\"uid\":32,\"sn\":\"T32\",\"datetime\":\"2026-12-16 10:00:00\",\"totalAmount\":4,\"sdkCashier\":{\"uid\":1,\"name\":\"Bo\"}}",
                SdkTicket.class), BigDecimal.ZERO, BigDecimal.ZERO, null, null, 0, 0);
        ticket.setSdkRestaurantTables(Arrays.asList(GSON.fromJson("{\"uid\":7}", cn.valririo.www.vo.SdkRestaurantTable.class)));

        String text = String.join("", new TableReceiptJob(ticket, Arrays.asList(line(1, "Bowl", "1", false)))
                .toPrintStrings(new ThermalPrinter(null)));

        assertTrue(text, text.contains("#QR{https://pay.x/m/table?tableno=7}"));
    }

    // A hang order's table bill (the hang constructor sets no ticket) prints
    @Test
    public void hangOrderTableBillPrintsWithoutATicket() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        AppConfig.tableTemplate = "Count #{总数}\n#{付款二维码}\n";
        // The hang order names cashier 933, so that cashier is stored first for the job to find;
        // the finally block deletes the row again.
        data.CashierDao.getInstance().insert(GSON.fromJson("{\"uid\":933,\"name\":\"Bo\"}", cn.valririo.www.vo.SdkCashier.class));
        cn.valririo.www.mo.HangTicket hangTicket = new cn.valririo.www.mo.HangTicket();
        hangTicket.setSdkSocketOrder(GSON.fromJson("{\"uid\":33,\"cashierUid\":933,\"datetime\":\"2026-12-16 10:00:00\",\"items\":[]}",
                cn.valririo.www.mo.SocketHangOrder.class));
        try {
            String text = String.join("", new TableReceiptJob(hangTicket).toPrintStrings(new ThermalPrinter(null)));

            // With an empty item list the count is 0, and no placeholder may be left unfilled even
            // though there is no ticket.
            assertTrue(text, text.contains("Count 0") && !text.contains("#{"));
        } finally {
            data.CashierDao.getInstance().delete("uid=?", new String[]{"933"});
        }
    }
}
