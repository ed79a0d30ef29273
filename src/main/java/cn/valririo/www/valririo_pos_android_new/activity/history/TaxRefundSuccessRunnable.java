/*
 * Handles a tax refund response on the UI thread. It hides loading and, only when Messages equals
 * "Success", attaches a new TicketExtPrintInfo with the journal and verification URL to the
 * originating ticket. Other messages show a failure toast, and onTicketHandled runs in both cases.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import cn.valririo.www.fjInvoice.VSDCApiProxy;

import app.db.TicketExtPrintInfo;

class TaxRefundSuccessRunnable implements Runnable {
    final VoidRequestCallback outer;
    final Object result;

    @Override
    public void run() {
        outer.outer.activity.dismissLoading();
        VSDCApiProxy.InvoiceBodyResponse response = (VSDCApiProxy.InvoiceBodyResponse) result;
        // With the constant first, a null Messages counts as failure instead of throwing.
        if ("Success".equals(response.Messages)) {
            outer.outer.activity.showToast("Tax refund successful!");

            TicketExtPrintInfo ticketExtPrintInfo = new TicketExtPrintInfo();
            ticketExtPrintInfo.setJournal(response.Journal);
            ticketExtPrintInfo.setVerificationUrl(response.VerificationUrl);
            outer.outer.ticket.setTicketExtPrintInfo(ticketExtPrintInfo);
        } else {
            outer.outer.activity.showToast("Tax refund fail!");
        }
        outer.outer.activity.onTicketHandled(outer.outer.flag);
    }
    TaxRefundSuccessRunnable(VoidRequestCallback callback, Object response) {
        outer = callback;
        result = response;
    }
}
