/*
 * Checks that ChargingMachineController, after the pay method with code -2012 is selected, reports
 * failures through the listener. Amounts of 0.00 and 10000.00 are refused as out of range. After
 * reset, an in-range amount fails because no channel to a machine opens. The messages are compared
 * with the app's string resources.
 */
package checkout2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import hardware.CardPayData;
import hardware.CardPayListener;

@RunWith(RobolectricTestRunner.class)
public class ChargingMachineControllerTest {

    @Test
    public void cardReaderRefusesOutOfRangeAmountsAndMissingMachine() {
        List<String> failures = new ArrayList<>();
        CardPayListener listener = new CardPayListener() {
            @Override
            public void onSuccess(CardPayData payData) {
            }

            @Override
            public void onFail(String message) {
                failures.add(message);
            }
        };
        // A single instance from the Kotlin companion, so the selected pay method carries into
        // each startPayment call.
        ChargingMachineController controller = ChargingMachineController.Companion.getInstance();
        SdkCustomerPayMethod xinyuan = new SdkCustomerPayMethod();
        xinyuan.setCode(-2012);
        controller.selectPayMethod(xinyuan);
        CardPayData payData = new CardPayData();
        payData.setAmount(new BigDecimal("0.00"));
        controller.startPayment(payData, listener);
        payData.setAmount(new BigDecimal("10000.00"));
        controller.startPayment(payData, listener);
        // After reset, the amount of 1 passes the range check and fails at opening the connection
        // channel.
        controller.reset();
        payData.setAmount(BigDecimal.ONE);
        controller.startPayment(payData, listener);
        String range = ManagerApp.getInstance().getString(R.string.xinyuan_amount_out_of_range);
        // There is one failure per call, in call order.
        assertEquals(3, failures.size());
        assertEquals(range, failures.get(0));
        assertEquals(range, failures.get(1));
        assertEquals(ManagerApp.getInstance().getString(R.string.connection_channel_opened_failed), failures.get(2));
    }
}
