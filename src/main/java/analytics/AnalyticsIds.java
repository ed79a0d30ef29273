package analytics;

/** Ids that tie the analytics lines of one deposit, table or setting change together. */
public class AnalyticsIds {

    public static String toId(long uid) {
        return "uid-" + uid;
    }

    public static String idFor(long uid) {
        return toId(uid);
    }

    public static String buildId(long timestamp) {
        return "ts-" + timestamp;
    }
}
