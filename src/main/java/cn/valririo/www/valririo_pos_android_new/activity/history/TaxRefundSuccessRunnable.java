package cn.valririo.www.valririo_pos_android_new.activity.history;

import cn.valririo.www.fjInvoice.VSDCApiProxy;

import app.db.TicketExtPrintInfo;

/**
 * The loading dialog is dismissed first. Only a Messages value of exactly "Success" counts as a
 * refund, and only then are the journal and verification URL attached to the ticket.
 * onTicketHandled runs in both cases.
 */
class TaxRefundSuccessRunnable implements Runnable {
    final TaxRefundCallback outer;
    final Object result;

    @Override
    public void run() {
        outer.this$0.dismissLoading();
        // The result must be an InvoiceBodyResponse, or this cast throws.
        VSDCApiProxy.InvoiceBodyResponse response = (VSDCApiProxy.InvoiceBodyResponse) result;
        if ("Success".equals(response.Messages)) {
            outer.this$0.showToast("Tax refund successful!");

            TicketExtPrintInfo ticketExtPrintInfo = new TicketExtPrintInfo();
            ticketExtPrintInfo.setJournal(response.Journal);
            ticketExtPrintInfo.setVerificationUrl(response.VerificationUrl);
            outer.val$ticket.setTicketExtPrintInfo(ticketExtPrintInfo);
        } else {
            outer.this$0.showToast("Tax refund fail!");
        }
        outer.this$0.onTicketHandled(outer.val$isCurrentDay);
    }
    TaxRefundSuccessRunnable(TaxRefundCallback callback, Object obj) {
        outer = callback;
        result = obj;
    }
}
