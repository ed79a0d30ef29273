/*
 * Looks up the invoice records stored for a ticket and asks the invoice service to invalidate the
 * first one. The gateway's answer is turned into a reply for the caller's listener. With no stored
 * record the listener fails at once, without any gateway call.
 */
package invoice;

import java.util.List;

import app.db.DatabaseHelper2;
import app.invoice.InvoiceService;
import app.invoice.XmlInvoiceClient;
import cn.valririo.www.mo.MiRleInvoiceData;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.MiRleInvoiceInvalidResult;
import cn.valririo.www.vo.TaiwanReplyResult;

/** Voids the e-invoice of a ticket at the invoice gateway. */
public class TicketVoidApi {

    public static boolean isEnabled() {
        return InvoiceService.isEnabled();
    }

    /** Voids the ticket's e-invoice; success hands on the gateway's reply, failed the reason. */
    public static void voidTicket(Ticket ticket, final AsyncRequest.RequestListener listener) {
        List<MiRleInvoiceData> invoices = DatabaseHelper2.getInstance().query("ticketUid=?",
                new String[]{String.valueOf(ticket.getSdkTicket().getUid())});
        // Fails on the calling thread before any request is made, so the listener may be called
        // synchronously.
        if (invoices.isEmpty()) {
            listener.failed(new IllegalStateException("no invoice for ticket " + ticket.getSdkTicket().getUid()));
            return;
        }
        // When one ticket has several records, only the first one the query returns is voided.
        InvoiceService.invalidateInvoice(invoices.get(0), new XmlInvoiceClient.Callback2() {
            @Override
            public void success(Object result) {
                TaiwanReplyResult.Reply reply = new TaiwanReplyResult.Reply();
                // Only the gateway's message is carried over; the reply's other fields keep their
                // defaults.
                reply.message = ((MiRleInvoiceInvalidResult) result).MESSAGE;
                listener.success(reply);
            }

            @Override
            public void failed(Exception e) {
                listener.failed(e);
            }
        });
    }
}
