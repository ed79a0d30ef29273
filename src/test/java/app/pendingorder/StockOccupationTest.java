package app.pendingorder;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.pendingorder2.PendingOrderDao;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderState;

/** The stock held by open table orders, read from the orders the host sync stored. */
@RunWith(RobolectricTestRunner.class)
public class StockOccupationTest {

    private static final long PRODUCT = 7_001L;

    @After
    public void tearDown() {
        PendingOrderDao.INSTANCE.deleteByUids(Arrays.asList(71L, 72L, 73L));
        AppConfig.isStockOccupationEnabled = false;
    }

    // ORD-14
    @Test
    public void occupiedQuantityCountsOtherOpenOrdersOnlyAndIsZeroWithOccupationOff() {
        List<PendingOrder> orders = new ArrayList<>();
        List<PendingOrderItem> items = new ArrayList<>();
        long[][] rows = {{71, 2}, {72, 3}, {73, 5}};
        for (long[] row : rows) {
            PendingOrder order = new PendingOrder();
            order.setUid(row[0]);
            order.setState(row[0] == 73 ? PendingOrderState.Finish : null);
            orders.add(order);
            PendingOrderItem item = new PendingOrderItem();
            item.setUid(row[0] * 10);
            item.setPendingOrderUid(row[0]);
            item.setProductUid(PRODUCT);
            item.setQuantity(new BigDecimal(row[1]));
            items.add(item);
        }
        PendingOrderDao.INSTANCE.syncOrders(false, orders, null, items, null, null, null);
        ProductOccupationReader reader = new ProductOccupationReader();

        AppConfig.isStockOccupationEnabled = true;
        assertEquals(0, new BigDecimal("2").compareTo(reader.queryOccupiedQuantity(PRODUCT, 72L)));
        AppConfig.isStockOccupationEnabled = false;
        assertEquals(0, BigDecimal.ZERO.compareTo(reader.queryOccupiedQuantity(PRODUCT, 72L)));

        // the host's reported total (9) counts, less the edited order's own 3
        new PendingOrderPrintManager(new TableOrderActions(), new PendingItemConverter()).updateProductStock(
                new com.google.gson.Gson().fromJson("{\"productStockList\":[{\"productUid\":" + PRODUCT + ",\"occupiedQuantity\":9}]}",
                        cn.valririo.www.hostclient.objects.ProductStockResponse.class));
        AppConfig.isStockOccupationEnabled = true;
        assertEquals(0, new BigDecimal("6").compareTo(reader.queryOccupiedQuantity(PRODUCT, 72L)));
    }
}
