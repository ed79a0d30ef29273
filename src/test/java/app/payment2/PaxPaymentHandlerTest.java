/*
 * Drives the card-terminal payment screen through the terminal library's static terminal hook,
 * which each test replaces with a lambda that fills the response and returns a result code. A sale
 * starts either through PaxPaymentHandler attached to the screen or through a launch intent. A
 * reversal uses ExtPayReverser's intent, resolved to the same screen. Because the terminal answers
 * off the main thread, the tests poll the main looper until the screen finishes, then read its
 * result intent or the payment store.
 */
package app.payment2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import app.db.DatabaseHelper;
import app.db.PaymentStore;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import extpay.ExtPayReverser;

import cn.valririo.www.hardware.payment_equipment.PayData;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.valririo_pos_android_new.base.BaseExtPayActivity;
import cn.valririo.www.vo.SdkTicketPayment;

@RunWith(RobolectricTestRunner.class)
public class PaxPaymentHandlerTest {

    /**
     * The hook is static, so it is cleared after each test to stop one test's terminal from
     * answering the next.
     */
    @After
    public void detachTerminal() {
        PosLink.terminal = null;
    }

    @Test
    public void approvedSaleReturnsOkWithTheAmountInYuanAndOneTerminalPayment() throws Exception {
        PosLink.terminal = link -> {
            link.PaymentResponse = new PaymentResponse();
            link.PaymentResponse.ResultCode = "000000";
            // ApprovedAmount is in cents: "1234" must become 12.34, as the assertion below checks.
            link.PaymentResponse.ApprovedAmount = "1234";
            ProcessTransResult result = new ProcessTransResult();
            result.Code = ProcessTransResult.ProcessTransResultCode.OK;
            return result;
        };
        BaseExtPayActivity activity = Robolectric.buildActivity(BaseExtPayActivity.class).setup().get();
        PaxPaymentHandler handler = new PaxPaymentHandler();
        handler.attach(activity, null);
        handler.startPayment(16842, new Gson().fromJson("{\"amount\":12.34,\"payMethod\":{\"code\":-3001,\"paxPosLink\":true}}",
                PayData.class), null, null, null);
        handler.resume();
        // Sleeps and runs pending main-looper tasks until the screen finishes or 10 seconds pass.
        // Robolectric runs posted tasks only when the looper is idled.
        long end = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // The "pay_type" extra carries the ticket payment, whose amount and method code must match
        // the PayData sent.
        SdkTicketPayment payment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
        assertEquals(0, new BigDecimal("12.34").compareTo(payment.getAmount()));
        assertEquals(-3001, (int) payment.getPayMethodCode());
        PayResultData result = (PayResultData) data.getSerializableExtra("payResultData");
        // Exactly one third-party payment is recorded for the terminal, under the same code -3001.
        assertEquals(1, result.getThirdPartyPayments().size());
        assertEquals(-3001, (int) result.getThirdPartyPayments().get(0).getPayCode());
    }

    // The History reversal (ExtPayReverser's intent) opens the terminal screen, which voids the ticket's terminal payment
    @Test
    public void aReversalByTicketVoidsItsTerminalPayment() throws Exception {
        SdkThirdPartyPayment stored = new SdkThirdPartyPayment();
        stored.setSn("T-77");
        stored.setPayUid("PAX-77");
        stored.setPayCode(-3001);
        // Stores the ticket's earlier terminal payment (serial T-77, pay uid PAX-77, code -3001)
        // for the reversal to find.
        PaymentStore.getInstance().update(stored);
        Activity history = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the test can inspect
        // it next.
        ExtPayReverser.startReverse(history, "T-77", 77L, new BigDecimal("12.34"), -3001, null);
        Intent reversal = shadowOf(history).getNextStartedActivity();
        // Resolving through the package manager checks that the intent reaches the payment screen
        // as the app declares it.
        ResolveInfo screen = history.getPackageManager().resolveActivity(reversal, 0);
        assertEquals(BaseExtPayActivity.class.getName(), screen.activityInfo.name);
        PosLink.terminal = link -> {
            link.PaymentResponse = new PaymentResponse();
            link.PaymentResponse.ResultCode = "000000";
            ProcessTransResult result = new ProcessTransResult();
            result.Code = ProcessTransResult.ProcessTransResultCode.OK;
            return result;
        };
        // The screen is built from the reversal intent, with its class set explicitly, so it
        // receives the reversal's extras.
        BaseExtPayActivity activity = Robolectric.buildActivity(BaseExtPayActivity.class,
                reversal.setClassName(history, screen.activityInfo.name)).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Exactly one row for PAX-77 must now have status 1, the state the void leaves on the
        // stored payment.
        assertEquals(1, DatabaseHelper.count("thirdPartyPayment", "payUid=? AND status=1", new String[]{"PAX-77"}));
    }

    // The sale screen made again (a rotation) while the terminal takes the sale asks the terminal once
    @Test
    public void aSaleScreenMadeAgainChargesTheTerminalOnce() throws Exception {
        // Counts how many times the terminal is asked to run a transaction.
        AtomicInteger sales = new AtomicInteger();
        PosLink.terminal = link -> {
            sales.incrementAndGet();
            ProcessTransResult result = new ProcessTransResult();
            result.Code = ProcessTransResult.ProcessTransResultCode.OK;
            return result;
        };
        Intent sale = new Intent(RuntimeEnvironment.getApplication(), BaseExtPayActivity.class).putExtra("payType", 16842)
                .putExtra("payData", new Gson().fromJson("{\"amount\":12.34,\"payMethod\":{\"code\":-3001,\"paxPosLink\":true}}", PayData.class));
        // recreate destroys and rebuilds the screen, as a rotation does, while the first sale may
        // still be in progress.
        Robolectric.buildActivity(BaseExtPayActivity.class, sale).setup().recreate();
        // Gives a second sale request time to reach the terminal before the count is read.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        // A count of 1 means the rebuilt screen did not charge the terminal a second time.
        assertEquals(1, sales.get());
    }
}
