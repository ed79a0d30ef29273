/*
 * Tests that slip and label jobs turn the data they are given into print strings for a
 * ThermalPrinter built with a null argument, so most tests call toPrintStrings directly and join
 * the result into one text. Only the last test goes through TestPrinters.Manager, which queues the
 * job and routes it to the printer registered for its job class. Static app state
 * (AppConfig2.context, AppState.cashierData, AppConfig.barcodeRule,
 * AppConfig.receiptLabelTemplate) is set inside each test, and the later tests put it back in
 * finally blocks.
 */
package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.valririo.www.hardware.printer.oject.QueueTicketPrintJob;
import cn.valririo.www.hardware.printer.oject.SortingTaskReceiptJob;
import cn.valririo.www.mo.sorting.NeedAllocationOrder;
import cn.valririo.www.hardware.printer.oject.WeightLabelJob;
import cn.valririo.www.mo.kdsV2Process.ProcessOrderProductDTO;
import queue.QueueInfo;
import cn.valririo.www.hardware.printer.oject.ReceiptLabelJobAgent;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import config.AppConfig2;

/** Slips whose jobs are given their data (queue ticket, picking slip, output label, product list label), and a label loaded before printing. */
@RunWith(RobolectricTestRunner.class)
public class SlipJobsTest {

    @Test
    public void aQueueTicketPrintsItsNumberBigUnderTheShopName() {
        // The class has no @Before method, so each test sets the Robolectric application as the
        // context itself.
        AppConfig2.context = RuntimeEnvironment.getApplication();
        // A known shop name gives the header a fixed text whose position can be compared with the
        // queue number's.
        app.settings.SettingStore.put("ShopName", "Shop");
        ThermalPrinter printer = new ThermalPrinter(null);
        java.util.List<String> lines = new QueueTicketPrintJob(new Gson().fromJson("{\"queuePrefix\":\"A\",\"queueNumber\":12}", QueueInfo.class))
                .toPrintStrings(printer);

        String text = String.join("", lines);
        // The contains check comes first because indexOf returns -1 for missing text, which would
        // pass the ordering check.
        assertTrue(text, text.contains("Shop") && text.indexOf("Shop") < text.indexOf("A12"));
        // Pattern.quote makes the double-size command string match literally, and only whitespace
        // may sit between it and A12. That ties the large print to the number itself, while (?s)
        // lets the surrounding .* span newlines.
        assertTrue(text, text.matches("(?s).*" + java.util.regex.Pattern.quote(printer.DHDW_STR) + "\\s*A12.*"));
    }

    @Test
    public void aPickingSlipPrintsItsOrderTimeAndTheSameProductOnceWithTheQuantitiesAdded() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        // The %s takes the quantity, so the two orders below differ only in quantity (2 and 3) for
        // the same product uid 7.
        String order = "{\"items\":[{\"productUid\":7,\"productName\":\"Milk\",\"quantity\":%s,\"productUnitName\":\"box\"}]}";
        String text = String.join("", new SortingTaskReceiptJob(Arrays.asList(gson.fromJson(String.format(order, 2), NeedAllocationOrder.class),
                gson.fromJson(String.format(order, 3), NeedAllocationOrder.class)), "2026-12-16 10:00:00").toPrintStrings(new ThermalPrinter(null)));

        // The quantities 2 + 3 = 5 are expected directly followed by the unit name, giving "5box".
        assertTrue(text, text.contains("2026-12-16 10:00:00") && text.contains("5box"));
        // With limit -1, split keeps trailing empty pieces, so pieces minus one counts every
        // occurrence of "Milk", even at the end; exactly one means the two lines were merged.
        assertEquals(text, 1, text.split("Milk", -1).length - 1);
    }

    @Test
    public void aProcessOutputLabelPrintsTheLastWeightAndTheCountOfWeighings() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        // The static cashier is saved here and restored in finally, so later tests see the earlier
        // value.
        cn.valririo.www.mo.CashierData cashierData = cn.valririo.www.app.AppState.cashierData;
        cn.valririo.www.app.AppState.cashierData = new cn.valririo.www.mo.CashierData(
                new Gson().fromJson("{\"uid\":1,\"name\":\"Ann\"}", cn.valririo.www.vo.SdkCashier.class));
        try {
            String text = String.join("", new WeightLabelJob(
                    new Gson().fromJson("{\"productName\":\"Flour\",\"productUnitName\":\"kg\"}", ProcessOrderProductDTO.class),
                    new java.util.ArrayList<>(Arrays.asList(new java.math.BigDecimal("1.2"), new java.math.BigDecimal("1.5"))))
                    .toPrintStrings(new ThermalPrinter(null)));

            // Of the two weighings, 1.2 and 1.5, only the last is expected on the label, followed
            // by its unit.
            assertTrue(text, text.contains("Flour") && text.contains("1.5kg") && !text.contains("1.2kg"));
            // The count 2 matches the two weights in the list passed to the job.
            assertTrue(text, text.contains("\u4ea7\u51fa\u6b21\u6570\uff1a2"));
        } finally {
            cn.valririo.www.app.AppState.cashierData = cashierData;
        }
    }

    /**
     * The barcode digits double as the uid, and the name becomes "P" plus the barcode. The price
     * is spliced in unquoted as a JSON number, and each product has quantity one.
     */
    private static Product listed(String barcode, String price) {
        return new Product(new Gson().fromJson("{\"uid\":" + barcode + ",\"name\":\"P" + barcode + "\",\"barcode\":\"" + barcode
                + "\",\"sellPrice\":" + price + "}", cn.valririo.www.vo.SdkProduct.class), java.math.BigDecimal.ONE);
    }

    @Test
    public void aProductListLabelCountsTheProductsAndPutsEachBarcodeInTheQrCode() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        java.util.List<String> lines = new ProductLabelJob2(Arrays.asList(listed("1234567", "3.5"), listed("7654321", "4")))
                .toPrintStrings(new ThermalPrinter(null));

        String text = String.join("", lines);
        // Two products are counted, and their prices add up to 3.5 + 4 = 7.5.
        assertTrue(text, text.contains("Count: 2   ") && text.contains("7.5"));
        // Each barcode, possibly padded with other digits, must appear inside one QR block in list
        // order, separated by a newline.
        assertTrue(text, text.matches("(?s).*#QRC\\{\\d*1234567\\d*\\n\\d*7654321\\d*\\}.*"));
        // The job's last print string is the literal "finish".
        assertEquals("finish", lines.get(lines.size() - 1));
    }

    @Test
    public void aProductListLabelEncodesEachProductInTheStoresScaleBarcodeFormat() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        String rule = cn.valririo.www.app.AppConfig.barcodeRule;
        // the format the weighing settings choose, as AppConfig.refreshConfig loads it
        cn.valririo.www.app.AppConfig.barcodeRule = "FFWWWWWEEEEEC";
        try {
            String text = String.join("", new ProductLabelJob2(Arrays.asList(listed("1234567", "3.5")))
                    .toPrintStrings(new ThermalPrinter(null)));
            // Under this rule, product 1234567 at price 3.5 must appear in the QR block as 1234567
            // followed by 003504.
            assertTrue(text, text.contains("#QRC{1234567003504}"));
        } finally {
            cn.valririo.www.app.AppConfig.barcodeRule = rule;
        }
    }

    @Test
    public void theReceiptLabelAgentLoadsTheReceiptLabelTemplateBeforeItPrints() throws Exception {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        // This is the only test here that needs the queue, so it installs the test manager as the
        // global printer manager.
        TestPrinters.Manager manager = new TestPrinters.Manager();
        AppConfig2.printerManager = manager;
        ThermalPrinter labels = new ThermalPrinter(null);
        manager.add(labels, 0, ReceiptLabelJobAgent.class);
        cn.valririo.www.app.AppConfig.receiptLabelTemplate = new Gson().fromJson(
                "{\"specType\":0,\"specTypeValue\":\"40*30\",\"template\":\"Cup label\\n\"}", SdkLabelPrintingTemplate.class);
        try {
            Ticket ticket = new Ticket(new Gson().fromJson("{\"uid\":41,\"sn\":\"T41\",\"datetime\":\"2026-12-16 10:00:00\"}",
                    cn.valririo.www.vo.SdkTicket.class), java.math.BigDecimal.ZERO, java.math.BigDecimal.ZERO, null, null, 0, 0);
            // A product marked for labels (attribute1 "y").
            Product tea = new Product(new Gson().fromJson("{\"uid\":5,\"name\":\"Tea\",\"attribute1\":\"y\"}", cn.valririo.www.vo.SdkProduct.class),
                    java.math.BigDecimal.ONE);
            // A submitted job is only handed to the printer once runPendingJobs runs.
            manager.submit(new ReceiptLabelJobAgent(ticket, Arrays.asList(tea), 0));
            manager.runPendingJobs();
            String printed = "";
            // The output can arrive after runPendingJobs returns, so the bytes are polled up to
            // 100 times, 50 ms apart (about 5 s).
            for (int i = 0; i < 100 && !printed.contains("Cup label"); i++) {
                Thread.sleep(50);
                printed = new String(labels.getPrintedBytes(), TestPrinters.GB);
            }
            assertTrue(printed, printed.contains("Cup label"));
        } finally {
            // The template is reset to null rather than to a saved earlier value.
            cn.valririo.www.app.AppConfig.receiptLabelTemplate = null;
        }
    }
}
