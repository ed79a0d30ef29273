package tracking;

import cn.valririo.www.otto.ClientDisplayEvent;
import logger.AppLogger;

/** Writes the cart events shown to the customer into the app's log. */
public class EventReporter {

    public static void report(ClientDisplayEvent event) {
        if (event == null) {
            return;
        }
        AppLogger.getInstance().logInfo("client display", "type=" + event.getType() + " total=" + event.getTotalAmount());
    }
}
