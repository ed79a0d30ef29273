package app.belrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import api.ApiConfig;
import app.db.DatabaseHelper;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.notification.StockFlowOutNotify;
import server.LocalServer;

/** Pushed stock notices saved as receive sheets, and the coupon owner attached to the sale (server stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SaleNoticesTest {

    private CustomerEvent customerEvent;

    @Subscribe
    public void onCustomer(CustomerEvent event) {
        customerEvent = event;
    }

    @Before
    public void setUp() throws Exception {
        LocalServer.reset();
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
        LocalServer.reset();
        AppConfig.autoLoginCouponCustomer = false;
        System.clearProperty("feature.isCustomerAutoLoginEnabled");
        AppState.sellingManager.state.customer = null;
    }

    // CORE-34
    @Test
    public void aStockOutNoticeBecomesAPendingSheetWithItsItems() {
        StockFlowOutNotify out = JsonUtil.gson().fromJson("{\"uid\":42,\"type\":2,\"company\":\"HQ\",\"datetime\":\"2024-05-01T10:00:00.000\","
                + "\"items\":[{\"productUid\":7,\"updateStock\":3},{\"barcode\":\"B2\",\"originalQuantity\":2}]}", StockFlowOutNotify.class);
        StockFlowSyncHelper.saveNotify(out);
        StockFlowSyncHelper.saveNotify(out);
        assertEquals(1, DatabaseHelper.count("sync", "uid=? AND syncTypeNumber=? AND datetime=?", new String[]{"-42", "-2003", "2024-05-01 10:00:00"}));
        assertEquals(2, DatabaseHelper.count("product_ck", "syncUid=? AND CAST(updateStock AS REAL)=0", new String[]{"-42"}));

        StockFlowOutNotify in = JsonUtil.gson().fromJson("{\"uid\":43,\"type\":1,\"items\":[]}", StockFlowOutNotify.class);
        StockFlowSyncHelper.saveNotify(in);
        assertEquals(1, DatabaseHelper.count("sync", "uid=? AND syncTypeNumber=?", new String[]{"-43", "-2002"}));
    }

    private static void waitFor(AtomicInteger finished) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (finished.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    // CORE-14
    @Test
    public void theCouponsOwnerIsAttachedOnlyToASaleWithoutCustomer() throws Exception {
        AppConfig.autoLoginCouponCustomer = true;
        System.setProperty("feature.isCustomerAutoLoginEnabled", "true");
        JsonObject coupon = new JsonObject();
        coupon.addProperty("uid", 1);
        coupon.addProperty("code", "C100");
        coupon.addProperty("createdByCustomerUid", 77);
        LocalServer.put("coupon", coupon);
        JsonObject owner = new JsonObject();
        owner.addProperty("uid", 77);
        owner.addProperty("enable", 1);
        owner.addProperty("discount", 95);
        LocalServer.put("customer", owner);

        SdkCustomer present = new SdkCustomer(5L);
        AppState.sellingManager.state.customer = present;
        AtomicInteger finished = new AtomicInteger();
        CouponCustomerAutoLogin.INSTANCE.autoLoginByCoupon("C100", () -> { finished.incrementAndGet(); return kotlin.Unit.INSTANCE; });
        assertEquals(1, finished.get());
        assertTrue(LocalServer.posted("pos/v1/promotionCoupon/queryCustomerCouponByCode").isEmpty());
        assertSame(present, AppState.sellingManager.state.customer);

        AppState.sellingManager.state.customer = null;
        BusProvider.getInstance().register(this);
        finished.set(0);
        CouponCustomerAutoLogin.INSTANCE.autoLoginByCoupon("C100", () -> { finished.incrementAndGet(); return kotlin.Unit.INSTANCE; });
        waitFor(finished);
        BusProvider.getInstance().unregister(this);
        assertEquals(1, finished.get());
        assertEquals(77L, AppState.sellingManager.state.customer.getUid());
        assertEquals(0, customerEvent.getType());
    }
}
