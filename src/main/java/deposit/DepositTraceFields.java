package deposit;

/** Trace ids that tie together the log records of one deposit refund. */
public class DepositTraceFields {

    /** The trace of a deposit, by its uid. */
    public static String depositTraceId(long depositUid) {
        return "deposit-" + depositUid;
    }

    /** The trace of a refund session with no deposit uid, by the refunded ticket's uid. */
    public static String sessionTraceId(long ticketUid) {
        return "session-" + ticketUid;
    }
}
