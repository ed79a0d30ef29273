package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import cn.valririo.www.hardware.printer.oject.KdsCodeHelper;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrinter;
import cn.valririo.www.hardware.printer.oject.ProductTicketPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import config.AppConfig2;
import printing.PrinterManager;

/** Kitchen slips: one slip per unit in split mode, the KDS code printed on them, and a kitchen ticket of KDS items. */
@RunWith(RobolectricTestRunner.class)
public class KitchenJobsTest {
    private static final Gson GSON = new Gson();

    @Test
    public void splitModePrintsOneSlipPerUnit() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        AppConfig2.kitchenPrintMode = 2;
        Ticket ticket = new Ticket(GSON.fromJson("{\"uid\":31,\"sn\":\"K31\"}", SdkTicket.class),
                BigDecimal.ZERO, BigDecimal.ZERO, null, null, 0, 0);
        Product dish = new Product(GSON.fromJson("{\"uid\":5,\"name\":\"Mapo Tofu\",\"sellPrice\":12}", SdkProduct.class),
                new BigDecimal("2"));
        dish.setAmount(new BigDecimal("24"));

        String text = String.join("", new ProductTicketPrinter(ticket, Collections.singletonList(dish), 1)
                .toPrintStrings(new ThermalPrinter(null)));
        assertEquals(2, text.split("Mapo Tofu 1 12", -1).length - 1);
        assertEquals(1, text.split("\u001dV\u0001", -1).length - 1);
    }

    @Test
    public void splitModeSkipsAZeroQuantityLineAndPrintsTheOthers() {
        Context context = AppConfig2.context;
        PrinterManager printerManager = AppConfig2.printerManager;
        int kitchenPrintMode = AppConfig2.kitchenPrintMode;
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        AppConfig2.kitchenPrintMode = 2;
        try {
            Ticket ticket = new Ticket(GSON.fromJson("{\"uid\":32,\"sn\":\"K32\"}", SdkTicket.class),
                    BigDecimal.ZERO, BigDecimal.ZERO, null, null, 0, 0);
            Product zeroed = new Product(GSON.fromJson("{\"uid\":6,\"name\":\"Spring Roll\",\"sellPrice\":8}", SdkProduct.class),
                    BigDecimal.ZERO);
            zeroed.setAmount(BigDecimal.ZERO);
            Product dish = new Product(GSON.fromJson("{\"uid\":5,\"name\":\"Mapo Tofu\",\"sellPrice\":12}", SdkProduct.class),
                    BigDecimal.ONE);
            dish.setAmount(new BigDecimal("12"));

            String text = String.join("", new ProductTicketPrinter(ticket, Arrays.asList(zeroed, dish), 1)
                    .toPrintStrings(new ThermalPrinter(null)));
            assertEquals(1, text.split("Mapo Tofu 1 12", -1).length - 1);
            assertFalse(text.contains("Spring Roll"));
        } finally {
            AppConfig2.context = context;
            AppConfig2.printerManager = printerManager;
            AppConfig2.kitchenPrintMode = kitchenPrintMode;
        }
    }

    @Test
    public void kdsCodeCarriesTheItemOnlyWhenCutByItem() {
        assertEquals("", KdsCodeHelper.buildKdsCode(0, 2, 9L, BigDecimal.TEN));
        assertEquals("{\"uid\":7}", KdsCodeHelper.buildKdsCode(7, 1, 9L, BigDecimal.TEN));
        assertEquals("{\"uid\":7}", KdsCodeHelper.buildKdsCode(7, null, 9L, BigDecimal.TEN));
        String cut = KdsCodeHelper.buildKdsCode(7, 2, 9L, BigDecimal.TEN);
        assertTrue(cut, cut.contains("\"itemUid\":9") && cut.contains("\"quantity\":1"));
    }

    @Test
    public void aKitchenTicketListsItsItemsUnderTheNumber() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        java.util.List<cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem> items = Arrays.asList(
                GSON.fromJson("{\"name\":\"Noodles\",\"qty\":2,\"numberName\":\"A8\"}", cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem.class),
                GSON.fromJson("{\"name\":\"Tea\",\"qty\":1,\"remarksAndAttributes\":\"hot\",\"numberName\":\"A8\"}",
                        cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem.class));

        String text = String.join("", new KitchenTicketPrinter(null, items).toPrintStrings(new ThermalPrinter(null)));
        assertTrue(text, text.contains("Number\uff1aA8"));
        assertTrue(text, text.contains("Noodlesx2") && text.contains("Teax1 (hot)"));
    }
}
