package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.valririo.www.hardware.printer.oject.ReceiptLabelJobAgent;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import config.AppConfig2;

/** A receipt label loaded before printing. */
@RunWith(RobolectricTestRunner.class)
public class SlipJobsTest {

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
