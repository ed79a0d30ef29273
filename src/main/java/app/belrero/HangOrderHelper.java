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

    /**
     * The source a web order is kept and printed under: the platform behind it (its sub-order
     * source) when it came in through another channel, else the store's own channel.
     */
    public static String resolveOrderSource(String subOrderSource, int platType, int businessType) {
        return subOrderSource == null || subOrderSource.trim().isEmpty() ? "ZIYING" : subOrderSource;
    }

    /** The number a web order is called and served by: its day sequence, after its source when it has one (e.g. "MEITUAN_WAIMAI#12"). */
    public static String buildNumberName(String allOrderSource, String daySeq) {
        if (daySeq == null || daySeq.isEmpty()) {
            return "";
        }
        return allOrderSource == null || allOrderSource.isEmpty() ? daySeq : allOrderSource + "#" + daySeq;
    }
}
