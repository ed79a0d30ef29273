package cn.valririo.www.valririo_pos_android_new.activity.hang;

import cn.valririo.www.app.TestSession;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.await;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.ApiConfig;
import app.belrero.HangOrderHelper;
import app.db.TakeoutOrderDao;
import app.db.TicketDao;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import config.AppConfig2;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HangWebOrderTest {

    private static final String AMOUNTS = ",\"totalQuantity\":1,\"taxFee\":0,\"serviceFee\":0,\"shippingFee\":0,"
            + "\"originalPrice\":20,\"packageFee\":0,\"totalProfit\":0,\"discount\":0,\"customerMoneyAfterPayment\":0,"
            + "\"usedPoint\":0,\"pointAfterUsed\":0,\"pointToMoney\":0,\"poiReceive\":0,\"activityFeeShopPart\":0,"
            + "\"activityFeePlatFormPart\":0";

    private final List<HangReceipt> removed = new ArrayList<>();

    @After
    public void tearDown() {
        AppConfig2.printerManager = null;
        LocalServer.stop();
        LocalServer.reset();
    }

    private static void storeOrder(long id, String orderNo, int state, int downgraded, int payType) {
        ProductOrderAndItems order = JsonUtil.getGson().fromJson("{\"id\":" + id + ",\"orderNo\":\"" + orderNo + "\",\"state\":" + state
                + ",\"payType\":" + payType + ",\"deliveryType\":0,\"payMethodCode\":1,\"orderSource\":\"ZIYING_WAIMAI\",\"downgraded\":" + downgraded
                + ",\"totalAmount\":20" + AMOUNTS + "}", ProductOrderAndItems.class);
        Item item = new Item();
        item.setOrderId(id);
        item.setProductUid(77L);
        item.setProductName("Rice");
        item.setProductQuantity(BigDecimal.ONE);
        order.setOrderItems(Collections.singletonList(item));
        TakeoutOrderDao.getInstance().insertOrder(order);
        JsonObject known = new JsonObject();
        known.addProperty("uid", orderNo);
        known.addProperty("orderNo", orderNo);
        known.addProperty("state", state);
        LocalServer.put("webOrder", known);
    }

    private static HangReceipt hung(String orderNo) {
        HangReceipt receipt = new HangReceipt();
        receipt.setUid(Long.parseLong(orderNo.substring(1)));
        receipt.setWebOrderNo(orderNo);
        receipt.setDatetime("2026-12-16 10:00:00");
        receipt.setProducts(HangOrderHelper.getProducts(TakeoutOrderDao.getInstance().findByOrderNo(orderNo)));
        SdkRestaurantTable table = JsonUtil.getGson().fromJson("{\"uid\":1,\"name\":\"A1\",\"restaurantAreaName\":\"Hall\"}", SdkRestaurantTable.class);
        receipt.setSdkRestaurantTables(new ArrayList<>(Collections.singletonList(table)));
        return receipt;
    }

    private static RecordingPrinters start() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        account.setValririoTocken(new ValririoTocken());
        TestSession.signIn(account, null, new SdkCashier(1));
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        AppConfig.hangStorageMode = 0;
        AppConfig.kdsReprintMode = 1;
        return printers;
    }

    private HangWebGetFragment open(HangReceipt receipt) {
        HangWebGetFragment fragment = HangWebGetFragment.newInstance(receipt);
        fragment.setRemoveListener(new HangWebGetFragment.HangRemoveListener() {
            @Override
            public boolean onRemoveHang(HangReceipt hangReceiptVO) {
                removed.add(hangReceiptVO);
                return true;
            }

            @Override
            public void onHangCleared() {
            }
        });
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The screen's own click handler (ButterKnife's one-click-a-frame guard is shared by all tests). */
    private static void click(HangWebGetFragment fragment, int id) {
        fragment.onClick(fragment.getView().findViewById(id));
    }

    // UI1-23: KDS confirm stores state 100 and sends the dishes to the kitchen; Cancel cancels at the server (state 3)
    // and removes the hang; Cancel on a cancelled order only warns; a downgraded order's Checkout shows the warning
    @Test
    public void hungWebOrderGoesToKitchenThenCancels() throws Exception {
        RecordingPrinters printers = start();
        storeOrder(7001L, "W7001", 1, 0, 1);
        storeOrder(7002L, "W7002", 2, 1, 1);

        HangReceipt receipt = hung("W7001");
        HangWebGetFragment fragment = open(receipt);
        BaseActivity activity = (BaseActivity) fragment.getActivity();

        click(fragment, R.id.kitchen_print_btn);
        WarningDialogFragment confirm = shown(fragment.getChildFragmentManager(), WarningDialogFragment.class);
        assertNotNull(confirm);
        confirm.getDialog().findViewById(R.id.ok_btn).performClick();
        ProductOrderAndItems stored = TakeoutOrderDao.getInstance().findById(7001L);
        assertEquals(100, (int) stored.getState());
        assertEquals(1, stored.getSubscribeKdsPrint());
        assertEquals(1, printers.jobs.size());
        assertTrue(printers.jobs.get(0) instanceof KitchenTicketPrintJob2);

        click(fragment, R.id.cancel_btn);
        await(() -> !removed.isEmpty());
        assertEquals(1, removed.size());
        assertEquals(3, (int) TakeoutOrderDao.getInstance().findById(7001L).getState());
        assertEquals(1, LocalServer.posted("orderService/orderCancel").size());

        fragment.setHangReceipt(receipt);
        click(fragment, R.id.cancel_btn);
        assertEquals(activity.getString(R.string.takeout_order_canceed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LocalServer.posted("orderService/orderCancel").size());

        fragment.setHangReceipt(hung("W7002"));
        click(fragment, R.id.checkout_btn);
        assertNotNull(shown(fragment.getChildFragmentManager(), SimpleWarningDialogFragment.class));
        assertTrue(LocalServer.posted("orderService/orderComplete").isEmpty());
    }

    // UI1-23: Checkout of an order paid online (pay type 2) completes it at the server and keeps it as a local sale
    @Test
    public void onlinePaidOrderCheckoutKeepsALocalTicket() throws Exception {
        start();
        storeOrder(7003L, "W7003", 2, 0, 2);
        HangWebGetFragment fragment = open(hung("W7003"));

        click(fragment, R.id.checkout_btn);
        await(() -> shown(fragment.getChildFragmentManager(), WarningDialogFragment.class) != null);
        assertEquals(4, LocalServer.all("webOrder").get(0).get("state").getAsInt());
        assertEquals(4, (int) TakeoutOrderDao.getInstance().findById(7003L).getState());
        assertTrue(TicketDao.getInstance().existsBySn("W7003"));

        shown(fragment.getChildFragmentManager(), WarningDialogFragment.class).getDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(1, removed.size());
    }
}
