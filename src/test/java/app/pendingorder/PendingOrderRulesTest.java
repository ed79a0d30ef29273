package app.pendingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import app.pendingorder2.LianTaiConfigDao;
import app.pendingorder2.PendingOrderItemDao;
import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.LianTaiConfig;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderReceivedAllocation;
import cn.valririo.www.hostclient.objects.TableDishesStatus;
import cn.valririo.www.vo.SdkRestaurantTable;
import res.R;

/** Table-order rules as the started app reaches them: payment split, combining tables, serving progress. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderRulesTest {

    private static PendingOrder order(String total) {
        PendingOrder order = new PendingOrder();
        order.setTotalAmount(new BigDecimal(total));
        return order;
    }

    // ORD-09
    @Test
    public void receivedMoneyIsSplitByWhatEachOrderStillOwes() {
        List<PendingOrderReceivedAllocation> split = PaymentAllocator.INSTANCE.allocateReceived(
                new BigDecimal("100"), Arrays.asList(order("60"), order("40")), o -> BigDecimal.ZERO);
        assertEquals(0, new BigDecimal("60").compareTo(split.get(0).getReceivedAmount()));
        assertEquals(0, new BigDecimal("40").compareTo(split.get(1).getReceivedAmount()));
        assertEquals(0, BigDecimal.ZERO.compareTo(split.get(1).getUnpaidAmount()));
    }

    // ORD-15
    @Test
    public void combiningTablesChecksChangedDataAndNumbersGroupsFromTheHighestTitle() {
        TableCombineValidator validator = new TableCombineValidator();
        SdkRestaurantTable free = new SdkRestaurantTable();
        assertEquals(new CombineCheckResult.Disabled(R.string.table_data_has_changed_warning), validator.validateCombine(
                free, TableSelectionMode.CREATE, null, null, new CombinedTableSelectionFacts(false, false, true)));
        assertSame(CombineCheckResult.Allowed.INSTANCE, validator.validateCombine(
                free, TableSelectionMode.CREATE, null, null, new CombinedTableSelectionFacts(false, false, false)));

        LianTaiConfigDao.INSTANCE.clearAll();
        assertEquals("0", LianTaiConfigDao.INSTANCE.getMaxTitle());
        LianTaiConfig nine = new LianTaiConfig();
        nine.setMarkNo("m9");
        nine.setTitle("9");
        LianTaiConfig ten = new LianTaiConfig();
        ten.setMarkNo("m10");
        ten.setTitle("10");
        LianTaiConfigDao.INSTANCE.upsertAll(Arrays.asList(nine, ten));
        assertEquals("10", LianTaiConfigDao.INSTANCE.getMaxTitle());
    }

    // ORD-16
    @Test
    public void orderIsServedWhenEveryDishIsServedAndUrgentOutranksOtherStates() {
        for (int i = 1; i <= 3; i++) {
            PendingOrderItem item = new PendingOrderItem();
            item.setUid(900L + i);
            item.setPendingOrderUid(90L);
            item.setProductUid(i);
            item.setQuantity(new BigDecimal(i));
            item.setDishesStatus(DishesStatus.ServeOfFood);
            PendingOrderItemDao.getInstance().save(item);
        }
        TableDishesStatus status = PendingOrderItemDao.getInstance().getTableDishesStatus(90L);
        assertEquals(DishesStatus.ServeOfFood, status.getDishesStatus());
        assertEquals(0, new BigDecimal("6").compareTo(status.getDishedTotalQty()));
        assertEquals(0, new BigDecimal("6").compareTo(status.getDishedServedQty()));

        assertEquals(DishesStatus.Normal, PendingOrderItemDao.mergeDishesStatus(DishesStatus.InProduction, DishesStatus.Normal));
        assertEquals(DishesStatus.UrgentProduction, PendingOrderItemDao.mergeDishesStatus(DishesStatus.DelayedProduction, DishesStatus.UrgentProduction));
    }
}
