package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.text.TextUtils;

/**
 * A null or empty exception message falls back to a fixed failure text. onTicketHandled runs
 * either way.
 */
class TaxRefundFailRunnable implements Runnable {
    final TaxRefundCallback outer;
    final Exception val$error;

    @Override
    public void run() {
        outer.this$0.dismissLoading();

        if (TextUtils.isEmpty(val$error.getMessage())) {
            outer.this$0.showToast("Tax refund fail!");
        } else {
            outer.this$0.showToast(val$error.getMessage());
        }
        outer.this$0.onTicketHandled(outer.val$isCurrentDay);
    }

    TaxRefundFailRunnable(TaxRefundCallback callback, Exception exception) {
        outer = callback;
        val$error = exception;
    }
}
