/*
 * Checks OrderPrintChecker.needsReceiptPrint, which returns 1 when a receipt must be printed here
 * and 0 otherwise, from a boolean flag and an order state parsed from JSON. The state helper
 * writes isDirty and a completion record, or a JSON null record when both sn and deviceNumber are
 * null.
 */
package app.takeout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.OrderStateResult;

/** Whether a web order completed elsewhere still needs its receipt printed here. */
@RunWith(RobolectricTestRunner.class)
public class TakeoutPrintTest {

    private static OrderStateResult state(int isDirty, String sn, String deviceNumber) {
        String record = sn == null && deviceNumber == null ? "null"
                : "{\"sn\":" + (sn == null ? "null" : "\"" + sn + "\"") + ",\"deviceNumber\":\"" + deviceNumber + "\"}";
        return JsonUtil.getGson().fromJson("{\"isDirty\":" + isDirty + ",\"orderCompleteRecord\":" + record + "}",
                OrderStateResult.class);
    }

    @Test
    public void receiptIsNeededForACompletedSnOrAnOrderFinishedOnAnotherDevice() {
        // With the flag false, a completion record carrying a sn gives 1, and no record at all
        // gives 0.
        assertEquals(1, OrderPrintChecker.needsReceiptPrint(false, state(0, "T001", "other")));
        assertEquals(0, OrderPrintChecker.needsReceiptPrint(false, state(0, null, null)));
        // With the flag true and isDirty 1, a record without sn gives 1 when its deviceNumber
        // differs from ClickGuard.getDeviceUid(), and 0 when it is this device's own uid.
        assertEquals(1, OrderPrintChecker.needsReceiptPrint(true, state(1, null, "other-device")));
        assertEquals(0, OrderPrintChecker.needsReceiptPrint(true, state(1, null, ClickGuard.getDeviceUid())));
    }
}
