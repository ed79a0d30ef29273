/*
 * Renders a table's pre-settlement bill through PreOrderTicketPrinter with a one-line template
 * that holds only the pay-QR placeholder. It checks how the stored "qrCodeDomain" setting controls
 * whether the placeholder becomes a QR command. The bill helper builds a ticket for table uid 7
 * with one item. The @After method puts the template and the domain setting back after each test.
 */
package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.settings.SettingStore;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.oject.PreOrderTicketPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import config.AppConfig2;

/** The pre-settlement bill of a table carries the table's pay link as a QR code when a pay domain is set. */
@RunWith(RobolectricTestRunner.class)
public class PreOrderBillTest {
    private static final Gson GSON = new Gson();

    /**
     * After each test, the template is emptied and the pay domain is set back to the API host
     * value.
     */
    @After
    public void reset() {
        AppConfig.templateNarrow = "";
        SettingStore.put("qrCodeDomain", AppConfig.apiHost);
    }

    /**
     * Table uid 7 is what ends up in the pay link as tableno=7.
     */
    private static PreOrderTicketPrinter bill(BigDecimal discountLimit) {
        Ticket ticket = new Ticket(GSON.fromJson("{\"uid\":21,\"sn\":\"B21\",\"datetime\":\"2026-12-16 10:00:00\",\"totalAmount\":9,"
                + "\"sdkCashier\":{\"uid\":1,\"name\":\"Bo\"}}", SdkTicket.class), BigDecimal.ZERO, BigDecimal.ZERO, null, null, 0, 0);
        List<SdkRestaurantTable> tables = new ArrayList<>();
        tables.add(GSON.fromJson("{\"uid\":7,\"name\":\"T7\"}", SdkRestaurantTable.class));
        ticket.setSdkRestaurantTables(tables);
        Product tea = new Product(GSON.fromJson("{\"uid\":3,\"name\":\"Tea\",\"sellPrice\":9}", SdkProduct.class), BigDecimal.ONE);
        tea.setAmount(new BigDecimal("9"));
        return new PreOrderTicketPrinter(ticket, new ArrayList<>(Collections.singletonList(tea)), discountLimit);
    }

    @Test
    public void billCarriesTheTablePayLinkOnlyWithAPayDomain() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        // The template holds only a title and the pay-QR placeholder, so the printed output shows
        // directly what that placeholder became.
        AppConfig.templateNarrow = "Bill\n#{付款二维码}\n";

        SettingStore.put("qrCodeDomain", "pay.x");
        // A negative discount limit of -5 is stored as zero, which the signum check below
        // confirms.
        PreOrderTicketPrinter job = bill(new BigDecimal("-5"));
        assertEquals(0, job.getDiscountLimit().signum());
        String withLink = String.join("", job.toPrintStrings(new ThermalPrinter(null)));
        assertTrue(withLink, withLink.contains("#QR{https://pay.x/m/table?tableno=7}"));

        // With an empty domain, the title still prints, but neither a QR command nor the raw
        // placeholder appears.
        SettingStore.put("qrCodeDomain", "");
        String without = String.join("", bill(BigDecimal.ONE).toPrintStrings(new ThermalPrinter(null)));
        assertTrue(without, without.contains("Bill"));
        assertFalse(without, without.contains("#QR") || without.contains("#{付款二维码}"));
    }
}
