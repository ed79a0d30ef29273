package app.belrero;

/** Orders of the store's own channels (ZIYING_…: its own takeaway and reservations), which the store hangs and bills itself. */
public class HangOrderHelper {

    private static final String OWN_SOURCE_PREFIX = "ZIYING_";

    /** True for an order source of the store's own channels. */
    public static boolean isHangOrder(String orderSource) {
        return orderSource != null && orderSource.startsWith(OWN_SOURCE_PREFIX);
    }
}
