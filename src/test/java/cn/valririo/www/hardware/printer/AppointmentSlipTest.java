package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Collections;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.oject.AppointmentPrintJob;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import config.AppConfig2;

/** An appointment slip in the bakery business mode carries the order number and how the order is collected. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentSlipTest {
    private static final Gson GSON = new Gson();

    @After
    public void resetMode() {
        AppConfig.bizMode = 0;
    }

    // DEV-16
    @Test
    public void bakeryDeliveryPrintsOrderNumberAndAddress() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        AppConfig.bizMode = 6;
        Appointment appointment = GSON.fromJson("{\"uid\":1,\"appointmentNo\":\"AP-9\",\"pickupType\":2,\"customerAddress\":\"5 Main St\","
                + "\"storeName\":\"Bakery\",\"beReservedorUid\":0,\"status\":0,\"prepayAount\":10,\"restAmount\":20,"
                + "\"customerName\":\"Ann\",\"customerTel\":\"555\",\"createdDatetime\":\"2026-12-16 09:00:00\","
                + "\"beginDateTime\":\"2026-12-17 10:00:00\",\"endDateTime\":\"2026-12-17 11:00:00\"}", Appointment.class);
        Product cake = new Product(GSON.fromJson("{\"uid\":3,\"name\":\"Cake\",\"sellPrice\":30}", SdkProduct.class), BigDecimal.ONE);

        String text = String.join("", new AppointmentPrintJob(Collections.singletonList(cake), appointment)
                .toPrintStrings(new ThermalPrinter(null)));

        assertTrue(text, text.contains("Store: Bakery") && text.contains("Store hand order no AP-9"));
        assertTrue(text, text.contains("5 Main St") && text.contains("Cake"));
        AppConfig.bizMode = 0;
        String plain = String.join("", new AppointmentPrintJob(Collections.singletonList(cake), appointment)
                .toPrintStrings(new ThermalPrinter(null)));
        assertTrue(plain, !plain.contains("AP-9") && !plain.contains("5 Main St"));
    }
}
