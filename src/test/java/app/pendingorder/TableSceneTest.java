package app.pendingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.checkout.SellingData;
import app.pendingorder2.PendingOrderDao;
import app.pendingorder2.PendingOrderItemDao;
import app.pendingorder2.TableStatusDao;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hostclient.objects.InitSceneResponseModel;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkRestaurantTable;

/** The host's table scene stored here, and a table's orders loaded into the sale. */
@RunWith(RobolectricTestRunner.class)
public class TableSceneTest {
    private static final Gson GSON = new Gson();

    @After
    public void tearDown() {
        AppState.sellingManager.clearShoppingCart();
    }

    private static InitSceneResponseModel scene(String json) {
        return GSON.fromJson(json, InitSceneResponseModel.class);
    }

    // ORD-04
    @Test
    public void fullSyncStoresTheSceneAndAFailingStepRollsAllOfItBack() {
        PendingOrderPrintManager manager = new PendingOrderPrintManager(new TableOrderActions(), new PendingItemConverter());
        manager.saveSceneData(scene("{\"tableStatuses\":[{\"uid\":61,\"tableUid\":6},{\"uid\":62,\"tableUid\":6}],"
                + "\"pendingOrders\":[{\"uid\":601,\"tableStatusUid\":61,\"totalAmount\":9}],"
                + "\"pendingOrderItems\":[{\"uid\":6011,\"pendingOrderUid\":601,\"productUid\":5,\"quantity\":2}]}"), true);
        assertEquals(2, TableStatusDao.getInstance().searchData("uid IN (61,62)", null).size());
        assertNotNull(PendingOrderDao.INSTANCE.queryByUid(601));
        assertEquals(1, PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", new String[]{"601"}).size());

        manager.saveSceneData(scene("{\"tableStatuses\":[{\"uid\":63,\"tableUid\":6}],\"lianTaiConfigs\":[{\"title\":\"1\"}]}"), true);
        assertEquals(2, TableStatusDao.getInstance().searchData("uid IN (61,62)", null).size());
        assertTrue(TableStatusDao.getInstance().searchData("uid=?", new String[]{"63"}).isEmpty());
        assertNotNull(PendingOrderDao.INSTANCE.queryByUid(601));

        manager.saveSceneData(scene("{\"hostSettings\":[{\"id\":1,\"selfOrderReceiveSwitch\":1}]}"), false);
        assertTrue(AppConfig.selfServiceEnabled);
        manager.saveSceneData(scene("{\"hostSettings\":[{\"id\":1,\"selfOrderReceiveSwitch\":0}]}"), false);
        assertFalse(AppConfig.selfServiceEnabled);
    }

    private static PendingOrderExtend order(long uid, long statusUid, String remark, String deposit, String price) {
        return GSON.fromJson("{\"order\":{\"uid\":" + uid + ",\"tableStatusUid\":" + statusUid + ",\"remark\":\"" + remark + "\",\"deposit\":" + deposit
                + ",\"totalAmount\":" + price + "},\"orderItems\":[{\"uid\":" + uid + "1,\"pendingOrderUid\":" + uid + ",\"productUid\":" + uid
                + ",\"productName\":\"D\",\"isNullCodeProduct\":true,\"sellPrice\":" + price + ",\"quantity\":1,\"subTotal\":" + price + "}]}", PendingOrderExtend.class);
    }

    // ORD-12
    @Test
    public void tableOrdersLoadIntoTheSaleWithPeopleRemarksAndDepositTakenOff() {
        List<TableStatus> statuses = Arrays.asList(GSON.fromJson("{\"uid\":81,\"tableUid\":8,\"peopleCount\":2,\"status\":\"Ordered\"}", TableStatus.class),
                GSON.fromJson("{\"uid\":82,\"tableUid\":9,\"peopleCount\":3,\"status\":\"Ordered\"}", TableStatus.class));
        SdkRestaurantTable table = GSON.fromJson("{\"uid\":8,\"name\":\"A1\",\"tableStatus\":{\"uid\":81,\"tableUid\":8,\"status\":\"Ordered\"}}", SdkRestaurantTable.class);
        TableOrderLoader loader = new TableOrderLoader();
        loader.loadTableOrders(statuses, Arrays.asList(order(801, 81, "a", "50", "120"), order(802, 81, "a", "null", "50"), order(803, 82, "b", "null", "30")),
                null, table, true);

        SellingData state = AppState.sellingManager.state;
        assertEquals(5, state.peopleCnt);
        assertEquals("a，b", state.remark);
        assertEquals(3, state.resultPlus.size());
        assertEquals(0, new BigDecimal("150").compareTo(state.totalAmount));

        loader.addCouponRemainder(new BigDecimal("8"));
        loader.addCouponRemainder(BigDecimal.ZERO);
        Product line = state.resultPlus.get(state.resultPlus.size() - 1);
        assertEquals(-9997L, line.getSdkProduct().getUid());
        assertEquals(4, state.resultPlus.size());
        assertEquals(0, new BigDecimal("158").compareTo(state.totalAmount));
    }
}
