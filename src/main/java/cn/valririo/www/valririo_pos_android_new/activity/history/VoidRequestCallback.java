/*
 * Adapts the request listener to the UI: failed and success each post a result runnable through
 * runOnUiThread, passing this callback so it can reach the originating TicketVoidRunnable.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import invoice.AsyncRequest;

class VoidRequestCallback implements AsyncRequest.RequestListener {
    final TicketVoidRunnable outer;

    @Override
    public void failed(Exception exception) {
        outer.activity.runOnUiThread(new ReplyErrorRunnable(this, exception));
    }

    @Override
    public void success(Object object) {
        outer.activity.runOnUiThread(new ReplySuccessRunnable(this, object));
    }
    
    VoidRequestCallback(TicketVoidRunnable runnable) {
        outer = runnable;
    }
}
