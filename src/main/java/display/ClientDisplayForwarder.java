package display;

import cn.valririo.www.otto.ClientDisplayEvent;

/** Keeps the cart last shown on the customer-facing screen, so a screen attached later shows it at once. */
public class ClientDisplayForwarder {

    private static volatile ClientDisplayEvent lastEvent;

    public static void forward(ClientDisplayEvent event) {
        lastEvent = event;
    }

    public static ClientDisplayEvent getLastEvent() {
        return lastEvent;
    }
}
