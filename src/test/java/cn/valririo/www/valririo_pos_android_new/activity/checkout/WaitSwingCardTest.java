/*
 * Checks how the card-wait screen handles pay method code -2012 when opened with an amount and
 * that pay method in its intent. With no serial port set, it toasts that port setup is required
 * and finishes. With a port set but no working reader, it toasts that the reader is not connected
 * and finishes without an OK result. The port setting and the charging machine controller
 * singleton are shared, so both are reset after each test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.settings.AppSettings2;
import checkout2.ChargingMachineController;
import cn.valririo.www.mo.PayScanRequest;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCustomerPayMethod;

@RunWith(RobolectricTestRunner.class)
public class WaitSwingCardTest {

    @After
    public void clearPort() {
        // Setting the port back to empty restores the no-port case that the first half of the test
        // relies on.
        AppSettings2.setSerialChargingMachinePort("");
        ChargingMachineController.Companion.getInstance().reset();
    }

    /** As CheckoutPayKt.startWaitSwingCardActivity opens it for a card pay method (request 8668). */
    private static WaitSwingCardActivity open(int payMethodCode) {
        SdkCustomerPayMethod method = new SdkCustomerPayMethod();
        method.setCode(payMethodCode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitSwingCardActivity.class);
        intent.putExtra("PayScanRequest", new PayScanRequest(new BigDecimal("12.50"), method));
        WaitSwingCardActivity activity = Robolectric.buildActivity(WaitSwingCardActivity.class, intent).setup().get();
        // Idle so work the activity posts during setup, such as the toast and finish, has run
        // before the checks read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void serialCardPayNeedsAPortAndAFailedReaderReturnsNoPayment() {
        WaitSwingCardActivity noPort = open(-2012);
        assertEquals(noPort.getString(R.string.serial_card_port_setup_required), ShadowToast.getTextOfLatestToast());
        assertTrue(noPort.isFinishing());

        AppSettings2.setSerialChargingMachinePort("/dev/ttyS1");
        WaitSwingCardActivity failed = open(-2012);
        assertEquals("card reader not connected", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(failed).getResultCode());
    }
}
