package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.valririo.www.hardware.printer.oject.PinSaleOrderPrintJob;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import config.AppConfig2;

/** The wholesale sale order (pin-type printer) lists each line and sums the quantities. */
@RunWith(RobolectricTestRunner.class)
public class PinSaleOrderTest {
    private static final Gson GSON = new Gson();

    private static Product line(long uid, String name, String qty, String amount) {
        Product p = new Product(GSON.fromJson("{\"uid\":" + uid + ",\"name\":\"" + name + "\",\"sellPrice\":2}", SdkProduct.class), new BigDecimal(qty));
        p.setAmount(new BigDecimal(amount));
        return p;
    }

    // DEV-18
    @Test
    public void saleOrderListsEachLineAndTheTotalQuantity() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        Ticket ticket = new Ticket(GSON.fromJson("{\"uid\":8,\"sn\":\"PS8\",\"datetime\":\"2026-12-16 10:00:00\",\"totalAmount\":16,\"sdkCashier\":{\"uid\":1,\"name\":\"Bo\"}}", SdkTicket.class),
                new BigDecimal("16"), BigDecimal.ZERO, null, null, 0, 0);
        ticket.setSdkTicketpayments(Collections.singletonList(
                GSON.fromJson("{\"payMethod\":\"Cash\",\"amount\":16,\"payMethodCode\":1}", SdkTicketPayment.class)));
        List<Product> lines = Arrays.asList(line(1, "Rice", "2", "4"), line(2, "Oil", "3", "12"));

        String text = String.join("", new PinSaleOrderPrintJob(ticket, lines).toPrintStrings(new ThermalPrinter(null)));

        assertTrue(text, text.contains("PS8") && text.contains("Rice") && text.contains("Oil"));
        assertTrue(text, text.matches("(?s).*:\\s+5\\s+￥16\\.00.*"));
    }
}
