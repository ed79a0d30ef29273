/*
 * Drives the online payment screen against a local HTTP server started for each test. pay builds a
 * payment request with a scanned code, opens PayActivity with it, and polls until the screen
 * finishes, then returns its shadow for the result checks. A numeric code is paid: the result is
 * OK, the response carries the local order number, and the stored payment gets payStatus 2. An
 * empty code gives RESULT_CANCELED and no response.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import api.ApiConfig;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.pay.PaymentPayRequest;
import cn.valririo.www.vo.pay.PaymentPayResponse;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port; the base URL points at it before any activity
        // makes a call.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
    }

    @After
    public void stopServer() {
        LocalServer.stop();
        // Stop and reset run after each test so the next one starts with a fresh server.
        LocalServer.reset();
    }

    /** As PayFragment.startOnlinePayAfterSaveOrder opens it (request 6030), and waits for its answer. */
    private static ShadowActivity pay(long paymentId, String code) throws InterruptedException {
        SdkCustomerPayMethod weChat = new SdkCustomerPayMethod();
        weChat.setCode(13);
        PaymentPayRequest request = new PaymentPayRequest(code, weChat, paymentId, new BigDecimal("30.00"), new ArrayList<>(), "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra("paymentPayRequest", request);
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The answer arrives asynchronously, so the loop sleeps and idles the main looper to
        // deliver it. 250 rounds of 20 ms cap the wait at about 5 seconds before the assertion
        // below fails.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void scannedCodeIsPaidOnTheServerAndAnUnpaidOneIsRefused() throws Exception {
        ShadowActivity paid = pay(7001L, "134567890123456789");
        assertEquals(Activity.RESULT_OK, paid.getResultCode());
        PaymentPayResponse response = (PaymentPayResponse) paid.getResultIntent().getSerializableExtra("paymentPayResponse");
        // The expected order number is the payment id 7001 with an L prefix.
        assertEquals("L7001", response.getSdkOnlinePayResult().getLocalOrderNo());
        assertEquals(2, LocalServer.all("payment").get(0).get("payStatus").getAsInt());

        ShadowActivity unpaid = pay(7002L, "");
        assertEquals(Activity.RESULT_CANCELED, unpaid.getResultCode());
        // A refused payment still sets a result intent, but without the response extra.
        assertEquals(null, unpaid.getResultIntent().getSerializableExtra("paymentPayResponse"));
    }
}
