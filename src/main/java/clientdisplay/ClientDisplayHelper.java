package clientdisplay;

import java.math.BigDecimal;

import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDPaymentData;
import cn.valririo.www.util.NumberUtil2;
import display.CustomerDisplay;
import logging.AppLog;

/**
 * Hands the sale and pay screens' customer-display events to the customer display: a payment's
 * amounts light the pole display's lamp the event names (s2 change, s3 paid, any other the amount due).
 */
public class ClientDisplayHelper {
    /** ClickGuard key under which sending to the customer display is held back. */
    public static final String eventKey = "clientDisplayEvent";

    public static void post(ClientDisplayEvent event) {
        sendEvent(event);
    }

    public static void sendEvent(ClientDisplayEvent event) {
        CDPaymentData payData = event.getPayData();
        if (payData == null) {
            AppLog.i("client display event", event.getType());
            return;
        }
        String lamp = payData.getLightType() == null ? "s4" : payData.getLightType();
        CustomerDisplay.show(lamp, NumberUtil2.format(lampAmount(payData, lamp)));
        CustomerDisplay.showTotals(payData.getTakeMoney(), payData.getPayAmount());
    }

    static BigDecimal lampAmount(CDPaymentData payData, String lamp) {
        switch (lamp) {
            case "s2":
                return payData.getChangMoney();
            case "s3":
                return payData.getTakeMoney();
            default:
                return payData.getPayAmount();
        }
    }
}
