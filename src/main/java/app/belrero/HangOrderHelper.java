package app.belrero;

/** Orders of the store's own channels (ZIYING_…: its own takeaway and reservations), which the store hangs and bills itself. */
public class HangOrderHelper {

    private static final String OWN_SOURCE_PREFIX = "ZIYING_";

    /** True for a ticket that came from a web order (any order source; till sales have none). */
    public static boolean isWebOrderSource(String orderSource) {
        return orderSource != null && !orderSource.isEmpty();
    }

    /** True for an order source of the store's own channels. */
    public static boolean isHangOrder(String orderSource) {
        return orderSource != null && orderSource.startsWith(OWN_SOURCE_PREFIX);
    }
}
