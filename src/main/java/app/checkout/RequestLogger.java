package app.checkout;

import logging.AppLog;

/** Keeps the server request of the sale in progress for the log; cleared with the cart. */
public class RequestLogger {
    public static final RequestLogger INSTANCE = new RequestLogger();

    private Object request;

    public void setRequest(Object request) {
        if (this.request != null && request == null) {
            AppLog.i("sale request cleared: " + this.request);
        }
        this.request = request;
    }
}
