package app.print;

import model.PrintTask;

/** Callbacks a print task reports its outcome to. */
public class PrintCallbacks {

    public interface PrintFailedCallback {
        void onPrintFailed(PrintTask task, String reason);
    }

    public interface PrintSuccessCallback {
        void onPrintSuccess(PrintTask task);
    }
}
