package app.pendingorder;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.checkout.SellingData;
import app.pendingorder2.PendingOrderDao;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrder;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;

/** Self-service orders hung on their table: a prepaid one keeps its paid amount, an idle table gets the order at once. */
@RunWith(RobolectricTestRunner.class)
public class SelfServiceHangTest {
    private static final Gson GSON = new Gson();
    private final List<ActionRequestCallbackData> sent = new ArrayList<>();

    @Subscribe
    public void onHostNotice(PendingOrderNotifyEvent event) {
        sent.add(event.getNotifyInformation().getCallbackData());
    }

    @Before
    public void register() {
        BusProvider.getInstance().register(this);
    }

    @After
    public void unregister() {
        BusProvider.getInstance().unregister(this);
    }

    private static List<SdkRestaurantTable> table(String status) {
        return new ArrayList<>(Collections.singletonList(GSON.fromJson("{\"uid\":5,\"name\":\"A5\",\"tableStatus\":{\"uid\":55,\"tableUid\":5,\"status\":\""
                + status + "\"}}", SdkRestaurantTable.class)));
    }

    // ORD-11
    @Test
    public void prepaidOrderTakesItsPaidAmountAndAnIdleTableIsHungAtOnce() {
        SelfServiceOrderConverter converter = new SelfServiceOrderConverter();
        SyncSelfServiceOrder order = GSON.fromJson("{\"id\":3,\"orderNo\":\"S20261216001\",\"peopleNum\":2}", SyncSelfServiceOrder.class);
        List<Product> products = Collections.singletonList(new Product(GSON.fromJson("{\"uid\":9,\"name\":\"Tea\",\"sellPrice\":40}", SdkProduct.class), BigDecimal.ONE));
        List<SyncSelfServiceOrderPayInfo> paid = Arrays.asList(GSON.fromJson("{\"payAmount\":30.00}", SyncSelfServiceOrderPayInfo.class),
                GSON.fromJson("{\"payAmount\":12.50}", SyncSelfServiceOrderPayInfo.class));
        SellingData prepaid = converter.buildSellingData(products, null, BigDecimal.ONE, table("LocalPaid"), order, paid);
        assertEquals(0, new BigDecimal("42.50").compareTo(prepaid.amount));

        SellingData sale = converter.buildSellingData(products, null, BigDecimal.ONE, table("LocalPaid"), order, null);
        converter.hangSelfServiceOrder(sale, order, null);
        assertEquals(1, sent.size());
        assertEquals(2015, sent.get(0).getActionType());
        PendingOrderExtend placed = sent.get(0).getPendingOrderExtend();
        assertEquals(PendingOrderSourceType.SelfServiceOrder, placed.getOrder().getSourceType());
        assertEquals("S20261216001", placed.getOrder().getSourceNumber());
        assertEquals(1, placed.getOrderItems().size());

        PendingOrderDao.INSTANCE.insertOrUpdateExtend(GSON.fromJson("{\"order\":{\"uid\":551,\"tableStatusUid\":55},\"orderItems\":[]}", PendingOrderExtend.class));
        sent.clear();
        converter.hangSelfServiceOrder(converter.buildSellingData(products, null, BigDecimal.ONE, table("Ordered"), order, null), order, null);
        assertEquals(1, sent.size());
        assertEquals(2005, sent.get(0).getActionType());
    }
}
