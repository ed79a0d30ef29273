package trace;

import logging.AppLog;

/** Logs the step a payment has reached, so a stuck checkout shows where it stopped. */
public class PayTrace {

    public static void mark(int step) {
        AppLog.info("PayTrace step " + step);
    }
}
