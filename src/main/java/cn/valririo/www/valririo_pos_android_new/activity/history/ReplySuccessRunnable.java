/*
 * Runs on the UI thread after a void succeeds: hides loading, toasts the reply message and reports
 * the originating flag. The result must be a TaiwanReplyResult.Reply, or the cast throws.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import cn.valririo.www.vo.TaiwanReplyResult;

class ReplySuccessRunnable implements Runnable {
    final VoidRequestCallback outer;
    final Object result;

    @Override
    public void run() {
        outer.outer.activity.dismissLoading();
        TaiwanReplyResult.Reply reply = (TaiwanReplyResult.Reply) result;
        outer.outer.activity.showToast(reply.message);
        outer.outer.activity.onTicketHandled(outer.outer.flag);
    }
    
    ReplySuccessRunnable(VoidRequestCallback outer, Object result) {
        this.outer = outer;
        this.result = result;
    }
}
