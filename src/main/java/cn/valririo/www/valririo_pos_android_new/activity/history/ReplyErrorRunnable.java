/*
 * Runs on the UI thread after a void request fails: hides loading, toasts the exception message or
 * a fixed fallback if it is empty, then passes the originating flag to onTicketHandled.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.text.TextUtils;

class ReplyErrorRunnable implements Runnable {
    final VoidRequestCallback outer;
    final Exception error;

    @Override
    public void run() {
        outer.outer.activity.dismissLoading();

        if (TextUtils.isEmpty(error.getMessage())) {
            outer.outer.activity.showToast("作廢失敗");
        } else {
            outer.outer.activity.showToast(error.getMessage());
        }
        outer.outer.activity.onTicketHandled(outer.outer.flag);
    }
    
    ReplyErrorRunnable(VoidRequestCallback outer, Exception error) {
        this.outer = outer;
        this.error = error;
    }
}
