/*
 * Checks that four dialogs and pages keep the data they were created with after their host
 * activity is recreated, as on a rotation. Each test builds the fragment with its data and hands
 * it to showAndRecreate. That helper shows the fragment on a BaseActivity, recreates the activity
 * and looks up the new instance by class-name tag. The test then reads the rebuilt views. The
 * three dialog tests also press the positive button and check that the fragment is no longer
 * added. The host controller and the pending-payment store are shared across steps and reset after
 * each test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.pendingorder2.PendingOrderPaymentStore;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopFlowOutSnSelectDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkProduct;

/** Dialogs and pages made again by the system (a rotation) show what they were opened with. */
@RunWith(RobolectricTestRunner.class)
public class RecreatedDialogsTest {
    /**
     * Set by showAndRecreate and torn down after each test; it stays null if a test fails before
     * showing anything, which tearDown checks.
     */
    private ActivityController<BaseActivity> host;

    @After
    public void tearDown() {
        // The store is a process-wide singleton, so the payment inserted by the records test would
        // otherwise remain for later tests.
        PendingOrderPaymentStore.getInstance().clear();
        if (host != null) {
            // Pause, stop and destroy in lifecycle order, then idle so fragment teardown posted to
            // the main looper finishes before the next test.
            host.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Shows the fragment over a screen, turns the screen and gives back the fragment made again under the same tag. */
    private Fragment showAndRecreate(Fragment fragment) {
        host = Robolectric.buildActivity(BaseActivity.class).setup();
        host.get().showFragment(fragment);
        // Idle so the show transaction commits before recreation; without it there would be no
        // added fragment to save and restore.
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup uses the fragment's class name as tag, so it finds the rebuilt instance only
        // if showFragment added it under that tag. The result is that new instance, not the
        // argument, which is why each test casts and reads the returned object.
        return host.get().getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName());
    }

    // The recharge result, turned, still tells the gift and the total, and OK closes it
    @Test
    public void theRechargeResultIsMadeAgainWithItsAmounts() {
        RecommendedRechargeResultDialog dialog = (RecommendedRechargeResultDialog) showAndRecreate(
                new RecommendedRechargeResultDialog(new BigDecimal("100"), new BigDecimal("8")));
        String message = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
        // Both amounts must appear as NumberUtil2 formats them, so the expected text follows that
        // formatter. The message itself is the failure text, to show what was rendered.
        assertTrue(message, message.contains(NumberUtil2.format(new BigDecimal("8"))) && message.contains(NumberUtil2.format(new BigDecimal("100"))));
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    // The prepaid card picker, turned, still lists the member's cards, and OK closes it
    @Test
    public void thePrepaidCardPickerIsMadeAgainWithItsCards() {
        // Built from JSON so only the card number and a balance of 30 are set.
        PrepaidCardCost card = JsonUtil.gson().fromJson("{\"cardNumber\":\"C1\",\"balance\":30}", PrepaidCardCost.class);
        List<PrepaidCardCost> heard = new ArrayList<>();
        PrepaidCardPayFragment picker = (PrepaidCardPayFragment) showAndRecreate(
                PrepaidCardPayFragment.newInstance(Arrays.asList(card), new BigDecimal("12"), heard::addAll));
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        // Only the leading card number of the row text is checked, leaving the rest of the label
        // free.
        assertTrue(String.valueOf(dialog.getListView().getAdapter().getItem(0)).startsWith("C1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAdded());
    }

    // The only-pay records, turned, still list the table's payment, and OK closes them
    @Test
    public void theOnlyPayRecordsAreMadeAgainWithTheTable() {
        // Cleared again here, since the dialog's list is expected to hold exactly one payment and
        // a leftover one would change the count.
        PendingOrderPaymentStore.getInstance().clear();
        PendingOrderPayment payment = new PendingOrderPayment();
        payment.setUid(1L);
        // The table uid 300 set here matches the table passed to the dialog below, and the single
        // row expected later is this payment.
        payment.setTableStatusUid(300L);
        payment.setPayMethodCode(1);
        payment.setAmount(new BigDecimal("10.00"));
        PendingOrderPaymentStore.getInstance().insert(payment);
        TableStatus table = new TableStatus();
        table.setUid(300L);
        AtomicInteger closed = new AtomicInteger();
        OnlyPayRecordsDialog records = (OnlyPayRecordsDialog) showAndRecreate(OnlyPayRecordsDialog.newInstance(table, closed::incrementAndGet));
        AlertDialog dialog = (AlertDialog) records.getDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(records.isAdded());
    }

    // The serial number page of a flow-out line, turned, still shows the line's numbers
    @Test
    public void theSerialNumberPageIsMadeAgainWithItsLine() {
        SdkProduct sdkProduct = new SdkProduct();
        sdkProduct.setName("A");
        sdkProduct.setProductSns(Arrays.asList("SN1", "SN2"));
        Fragment page = showAndRecreate(PopFlowOutSnSelectDialogFragment.Companion.newInstance(new Product(sdkProduct, new BigDecimal("2"))));
        // The page's root is expected to be a ViewGroup whose first child is the serial number
        // field, holding the line's two numbers joined by a newline.
        EditText input = (EditText) ((android.view.ViewGroup) page.getView()).getChildAt(0);
        assertEquals("SN1\nSN2", input.getText().toString());
    }
}
