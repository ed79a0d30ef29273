package u;

import java.util.ArrayList;
import java.util.List;

import logger.AppLogger;

/**
 * Usage events (numeric ids such as 11000002 checkout with member): record() queues an event
 * until flush(), post()/report() write it at once, to the app log.
 */
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    private final List<String> queued = new ArrayList<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    private static String line(long eventId, Object value, Object data) {
        return "event " + eventId + (value != null ? " value=" + value : "") + (data != null ? " data=" + data : "");
    }

    public synchronized void record(long eventId, Object data) {
        queued.add(line(eventId, null, data));
    }

    /** Writes the queued events. */
    public synchronized void flush() {
        for (String l : queued) {
            AppLogger.getInstance().log(l);
        }
        queued.clear();
    }

    public void post(long eventId, Object data) {
        AppLogger.getInstance().log(line(eventId, null, data));
    }

    public void report(long eventId, Object data) {
        post(eventId, data);
    }

    public void reportValue(long eventId, Object value, Object data) {
        AppLogger.getInstance().log(line(eventId, value, data));
    }
}
