/*
 * Handles a failed tax refund on the UI thread: hides loading, toasts the exception message or an
 * English fallback when it is empty, then calls onTicketHandled with the originating flag.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.text.TextUtils;

class TaxRefundFailRunnable implements Runnable {
    final VoidRequestCallback outer;
    final Exception error;

    @Override
    public void run() {
        outer.outer.activity.dismissLoading();

        if (TextUtils.isEmpty(error.getMessage())) {
            outer.outer.activity.showToast("Tax refund fail!");
        } else {
            outer.outer.activity.showToast(error.getMessage());
        }
        outer.outer.activity.onTicketHandled(outer.outer.flag);
    }

    TaxRefundFailRunnable(VoidRequestCallback callback, Exception exception) {
        outer = callback;
        error = exception;
    }
}
