package cn.valririo.www.hardware.printer;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import api.ApiConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.AlliancePromotionPrintJob;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.AllianceDistributeInfo;
import config.AppConfig2;
import hardware.secondary_display.CouponView;
import server.LocalServer;

/** The customer display's alliance coupon panel, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayCouponTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://127.0.0.1:" + LocalServer.start(0) + "/";
        ApiConfig.setBaseUrl(base);
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        account.setPassword("pw");
        TestSession.signIn(account, null, null);
        AppConfig2.context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
        LocalServer.reset();
        AppState.valririoAccount = null;
        AppState.allianceDistributeInfos = new ArrayList<>();
    }

    private static void coupon(int distributeUid, int commissionUid, String enable, int quantity) {
        LocalServer.put("allianceCoupon", JsonParser.parseString("{\"distributeUid\":" + distributeUid
                + ",\"commissionUid\":" + commissionUid + ",\"name\":\"C" + commissionUid + "\",\"enable\":\"" + enable
                + "\",\"commissionQuantity\":" + quantity + ",\"commissionCreatedQuantity\":0,"
                + "\"startDate\":\"2026-12-01 00:00:00\",\"endDate\":\"2026-12-31 23:59:59\",\"company\":\"Ally\",\"address\":\"1 Main St\","
                + "\"uid\":" + commissionUid + "}").getAsJsonObject());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    // DEV-14
    @Test
    public void panelShowsUpToThreeLiveCouponsAndReceivePrintsAClaimedCode() throws Exception {
        coupon(1, 11, "1", 5);
        coupon(1, 12, "1", 1);
        coupon(2, 21, "0", 5);
        coupon(2, 22, "1", 5);
        for (JsonObject c : LocalServer.all("allianceCoupon")) {
            c.addProperty("generateCodeUrl", base + "pos/v1/alliance/generateCouponCodes");
        }
        Gson gson = new Gson();
        AppState.allianceDistributeInfos = new ArrayList<>(Arrays.asList(
                gson.fromJson("{\"loadCouponDetailUrl\":\"" + base + "pos/v1/alliance/queryDistributeCoupons?distributeUid=1\"}", AllianceDistributeInfo.class),
                gson.fromJson("{\"loadCouponDetailUrl\":\"" + base + "pos/v1/alliance/queryDistributeCoupons?distributeUid=2\"}", AllianceDistributeInfo.class)));
        TestPrinters.Manager manager = new TestPrinters.Manager();
        AppConfig2.printerManager = manager;
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, AlliancePromotionPrintJob.class);

        LinearLayout panel = new LinearLayout(RuntimeEnvironment.getApplication());
        panel.setVisibility(View.GONE);
        CouponView view = (CouponView) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.view_alliance_coupon, null);
        view.initialize(RuntimeEnvironment.getApplication(), panel);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        LinearLayout shown = view.findViewById(R.id.coupon_ll);
        // whichever distribution answers first, list positions 0-2 hold one disabled coupon (C21) and two
        // live ones; the fourth is never considered
        assertEquals(2, shown.getChildCount());
        String first = ((android.widget.TextView) shown.getChildAt(0).findViewById(R.id.name_tv)).getText().toString();
        String code = first.substring(1) + "000001";

        Button receive = shown.getChildAt(0).findViewById(R.id.receive_btn);
        receive.performClick();
        assertFalse(receive.isEnabled());
        assertEquals(0.5f, receive.getAlpha(), 0.001f);
        waitFor(() -> !LocalServer.posted("pos/v1/alliance/generateCouponCodes").isEmpty());
        List<JsonObject> asked = LocalServer.posted("pos/v1/alliance/generateCouponCodes");
        assertEquals(1, asked.size());
        assertEquals("1", asked.get(0).get("codeNum").getAsString());
        waitFor(() -> new String(usb.getPrintedBytes(), TestPrinters.GB).contains(code));
        assertTrue(new String(usb.getPrintedBytes(), TestPrinters.GB).contains(code));

        // the server refuses a coupon that was switched off meanwhile: its answer comes to success() with
        // no code, nothing is printed, and the till may claim again
        String second = ((android.widget.TextView) shown.getChildAt(1).findViewById(R.id.name_tv)).getText().toString();
        for (JsonObject c : LocalServer.all("allianceCoupon")) {
            if (second.equals(c.get("name").getAsString())) {
                c.addProperty("enable", "0");
            }
        }
        String claims = "pos/v1/alliance/generateCouponCodes";
        shown.getChildAt(1).findViewById(R.id.receive_btn).performClick();
        waitFor(() -> {
            int n = LocalServer.posted(claims).size();
            if (n == 2) {
                receive.performClick();
            }
            return n == 3;
        });
        assertEquals(3, LocalServer.posted(claims).size());
        assertFalse(new String(usb.getPrintedBytes(), TestPrinters.GB).contains(second.substring(1) + "000001"));

        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }
}
