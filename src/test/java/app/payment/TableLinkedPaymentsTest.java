/*
 * Covers two table-payment paths. First, prepayments saved in the pending-order payment store are
 * summed for one table status, matched by its uid. Second, a host action sent while no host is
 * connected is answered through its callback with a failure code.
 */
package app.payment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.host.HostClientManager;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.communication.entity.NotifyInformation;

import app.pendingorder2.PendingOrderPaymentStore;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.TableStatus;

@RunWith(RobolectricTestRunner.class)
public class TableLinkedPaymentsTest {

    /**
     * Stores one prepayment with pay method code 1 for the given table status uid. The amount is
     * parsed from text, so "10.00" keeps its two decimal places.
     */
    private static void pay(long uid, long tableStatusUid, String amount) {
        PendingOrderPayment payment = new PendingOrderPayment();
        payment.setUid(uid);
        payment.setTableStatusUid(tableStatusUid);
        payment.setPayMethodCode(1);
        payment.setAmount(new BigDecimal(amount));
        PendingOrderPaymentStore.getInstance().insert(payment);
    }

    @Test
    public void aTablesPrepaymentsAreSummed() {
        TableStatus table = new TableStatus();
        table.setUid(300L);
        pay(1L, 300L, "10.00");
        pay(2L, 300L, "5.00");
        // Payment 3 belongs to table status 301 and must not be counted.
        pay(3L, 301L, "7.00");
        // compareTo ignores scale, so the sum matches 15.00 even if it comes back as 15.0.
        assertEquals(0, new BigDecimal("15.00").compareTo(TableLinkedPayments.sumTableStatusAmount(table)));
    }

    // With no host a table pay or refund is told the connect failure (code 300) through its callback
    @Test
    public void anActionWithNoHostTellsItsCallerTheConnectFailure() {
        List<NotifyInformation> heard = new ArrayList<>();
        // With no host connection the callback must already have run by the time sendAction
        // returns, since the assertions follow with no waiting. heard::add collects each
        // notification.
        HostClientManager.getInstance().sendAction(new ActionRequestCallbackData(2017, "onlyPay"), new Object(), heard::add);
        assertEquals(1, heard.size());
        assertEquals(300, heard.get(0).getCode());
    }
}
