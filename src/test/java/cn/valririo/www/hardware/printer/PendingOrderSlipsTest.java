package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.oject.PendingOrderPrintJob;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.vo.SdkRestaurantTable;
import config.AppConfig2;

/** Dish returns on a pending order print a kitchen refund slip, or the refund template when one is set. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderSlipsTest {
    private static final Gson GSON = new Gson();

    @After
    public void clearTemplates() {
        AppConfig.titleWide = "";
        AppConfig.titleNarrow = "";
        AppConfig.narrowTemplate = "";
    }

    // DEV-07
    @Test
    public void dishReturnPrintsTableDishAndQuantity() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        List<PendingOrderItem> items = Collections.singletonList(
                GSON.fromJson("{\"productUid\":9,\"productName\":\"Fish\",\"quantity\":1}", PendingOrderItem.class));
        SdkRestaurantTable table = GSON.fromJson("{\"uid\":3,\"name\":\"A1\",\"restaurantAreaName\":\"Hall \"}", SdkRestaurantTable.class);
        PendingOrder order = GSON.fromJson("{\"uid\":55,\"peopleCount\":4,\"createdDateTime\":\"2026-12-16 10:00:00\"}", PendingOrder.class);

        String slip = String.join("", new PendingOrderPrintJob(items, table, order, null, null).toPrintStrings(new ThermalPrinter(null)));
        assertTrue(slip, slip.contains("Table info：Hall A1") && slip.contains("Number customers：4"));
        assertTrue(slip, slip.matches("(?s).*Kitchen receipt returnFish +1\\b.*"));

        AppConfig.titleNarrow = "Refund";
        AppConfig.narrowTemplate = "Refund #{桌台名称} #{时间}\n";
        String templated = String.join("", new PendingOrderPrintJob(items, table, order, null, null).toPrintStrings(new ThermalPrinter(null)));
        assertTrue(templated, templated.contains("Refund A1 2026-12-16 10:00:00"));
    }
}
