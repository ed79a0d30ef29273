/*
 * Checks two paths of reversing a ticket against LocalServer: the coupon check made before a
 * reverse, and the refund of an online payment. The class has no setUp, so each test starts the
 * server and points ApiConfig at it itself, and tearDown stops and clears the server. Both
 * outcomes arrive later, so each test polls for up to 250 rounds of 20 ms.
 */
package app.belrero;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.Collections;

import com.google.gson.JsonObject;

import api.ApiConfig;
import app.db.TicketDao;
import callback.DataSyncCallback;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ReverseRefundTest {

    @After
    public void tearDown() {
        LocalServer.stop();
        LocalServer.reset();
    }

    // A ticket the checkout saved with a coupon pay method (its code only) has its coupon checked on the
    // coupon server before the reverse; a coupon no longer valid there refuses the reverse
    @Test
    public void aTicketPaidByCouponIsReversedOnlyWhenItsCouponIsStillValid() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        SdkCustomerPayMethod coupon = JsonUtil.gson().fromJson("{\"code\":81,\"name\":\"Coupon\",\"couponPay\":true}", SdkCustomerPayMethod.class);
        // AppState.sdkCustomerPayMethods is shared static state, so the coupon method added here
        // is removed in finally, even when an assertion fails.
        AppState.sdkCustomerPayMethods.add(coupon);
        try {
            SdkTicket sdkTicket = new SdkTicket(8101L, null, new SdkCustomer(0L), null, "C8101", "2026-12-16 10:00:00",
                    new BigDecimal("30.00"), BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, "Coupon", 0, 0, 0, null, null);
            Ticket ticket = new Ticket(sdkTicket, new BigDecimal("30.00"), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 2, 0);
            // The payment's payMethodCode 81 matches the couponPay method added above, which is
            // what marks the ticket as paid by coupon.
            ticket.setSdkTicketpayments(Collections.singletonList(
                    JsonUtil.gson().fromJson("{\"uid\":1,\"payMethodCode\":81,\"amount\":30}", SdkTicketPayment.class)));
            TicketDao.getInstance().insertTicket(ticket);
            // A one-element array lets the anonymous callback record which branch ran, since a
            // captured local must be effectively final.
            String[] outcome = new String[1];
            RefundApi.verifyCoupons("C8101", new DataSyncCallback() {
                @Override
                public void success() {
                    outcome[0] = "reverse";
                }

                @Override
                public void error(String message) {
                    outcome[0] = "refused";
                }
            });
            // Waits up to 5 seconds (250 × 20 ms), idling the main looper each round, until either
            // callback has fired.
            for (int i = 0; i < 250 && outcome[0] == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // No coupon record was put on the server, so the check fails and the error branch
            // refuses the reverse.
            assertEquals("refused", outcome[0]);
            // The coupon-check body carries the ticket's sn under the key sn.
            assertEquals("C8101", LocalServer.posted("couponUniversal/valid").get(0).get("sn").getAsString());
        } finally {
            AppState.sdkCustomerPayMethods.remove(coupon);
        }
    }

    // Reversing a ticket paid online refunds its payment by the old refund path, which names the payment by
    // the ticket uid only
    @Test
    public void theOldRefundPathRefundsThePaymentOfTheTicketUid() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // Seeds the server with payment 8102 at payStatus 2 with nothing refunded yet, so the
        // refund has a record to update.
        LocalServer.put("payment", JsonUtil.gson().fromJson("{\"paymentId\":8102,\"totalAmount\":30,\"refundedAmount\":0,\"payStatus\":2}", JsonObject.class));
        SdkTicketPayment payment = JsonUtil.gson().fromJson("{\"payMethodCode\":11,\"amount\":30}", SdkTicketPayment.class);
        // Only the ticket uid 8102 identifies the payment: the SdkTicketPayment has no uid, and
        // the other arguments are null.
        RefundApi.refundFromTicketPayment(null, null, 8102L, payment, new BigDecimal("30"), "reverse", null);
        // Waits only for the refund post, without idling the looper, because only the server's
        // record is checked.
        for (int i = 0; i < 250 && LocalServer.posted("pos/v1/payment/refund").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Refunding the full 30 leaves the stored payment at payStatus 6.
        assertEquals(6, LocalServer.all("payment").get(0).get("payStatus").getAsInt());
    }
}
