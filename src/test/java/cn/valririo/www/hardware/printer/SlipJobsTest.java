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
import cn.valririo.www.hardware.printer.oject.WeightLabelJob;
import cn.valririo.www.mo.kdsV2Process.ProcessOrderProductDTO;
import cn.valririo.www.hardware.printer.oject.SortingTaskReceiptJob;
import queue.QueueInfo;
import cn.valririo.www.hardware.printer.oject.ReceiptLabelJobAgent;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.mo.sorting.NeedAllocationOrder;
import config.AppConfig2;

/** Slips whose jobs are given their data (picking slip, queue ticket, output label), and a label loaded before printing. */
@RunWith(RobolectricTestRunner.class)
public class SlipJobsTest {

    private static NeedAllocationOrder order(String qty) {
        return new Gson().fromJson("{\"items\":[{\"productUid\":7,\"productName\":\"Milk\",\"quantity\":" + qty
                + ",\"productUnitName\":\"box\"}]}", NeedAllocationOrder.class);
    }

    // DEV-18
    @Test
    public void theSameProductAcrossOrdersPrintsOnceWithTheQuantitiesAdded() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        String text = String.join("", new SortingTaskReceiptJob(Arrays.asList(order("2"), order("3")), 0, "2026-12-16 10:00:00")
                .toPrintStrings(new ThermalPrinter(null)));

        assertEquals(text, 1, text.split("Milk", -1).length - 1);
        assertTrue(text, text.contains("5box"));
    }

    // DEV-19
    @Test
    public void aQueueTicketPrintsItsNumberBigUnderTheShopName() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        app.settings.SettingStore.put("ShopName", "Shop");
        ThermalPrinter printer = new ThermalPrinter(null);
        java.util.List<String> lines = new QueueTicketPrintJob(new Gson().fromJson("{\"queuePrefix\":\"A\",\"queueNumber\":12}", QueueInfo.class))
                .toPrintStrings(printer);

        String text = String.join("", lines);
        assertTrue(text, text.contains("Shop") && text.indexOf("Shop") < text.indexOf("A12"));
        assertTrue(text, text.matches("(?s).*" + java.util.regex.Pattern.quote(printer.DHDW_STR) + "\\s*A12.*"));
    }

    // DEV-22
    @Test
    public void aProcessOutputLabelPrintsTheLastWeightAndTheCountOfWeighings() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        cn.valririo.www.app.TestSession.signIn(null,
                new Gson().fromJson("{\"uid\":1,\"name\":\"Ann\"}", cn.valririo.www.vo.SdkCashier.class));
        String text = String.join("", new WeightLabelJob(
                new Gson().fromJson("{\"productName\":\"Flour\",\"productUnitName\":\"kg\"}", ProcessOrderProductDTO.class),
                new java.util.ArrayList<>(Arrays.asList(new java.math.BigDecimal("1.2"), new java.math.BigDecimal("1.5"))))
                .toPrintStrings(new ThermalPrinter(null)));

        assertTrue(text, text.contains("Flour") && text.contains("1.5kg") && !text.contains("1.2kg"));
        assertTrue(text, text.contains("\u4ea7\u51fa\u6b21\u6570\uff1a2"));
    }

    // DEV-21
    @Test
    public void theReceiptLabelAgentLoadsTheReceiptLabelTemplateBeforeItPrints() throws Exception {
        AppConfig2.context = RuntimeEnvironment.getApplication();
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
            manager.submit(new ReceiptLabelJobAgent(ticket, Arrays.asList(tea), 0));
            manager.runPendingJobs();
            String printed = "";
            for (int i = 0; i < 100 && !printed.contains("Cup label"); i++) {
                Thread.sleep(50);
                printed = new String(labels.getPrintedBytes(), TestPrinters.GB);
            }
            assertTrue(printed, printed.contains("Cup label"));
        } finally {
            cn.valririo.www.app.AppConfig.receiptLabelTemplate = null;
        }
    }
}
