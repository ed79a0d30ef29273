package bugreport;

import logging.AppLog;

/** Reports a state the code should not reach: logged as an error with the stack that led to it. */
public class BugReporter {

    public static void report(String message) {
        AppLog.error("bug", message, android.util.Log.getStackTraceString(new Throwable()));
    }
}
