package debug;

import android.util.Log;

/** Debug-level lines of the payment flows. */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void i(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.d(TAG, msg);
    }
}
