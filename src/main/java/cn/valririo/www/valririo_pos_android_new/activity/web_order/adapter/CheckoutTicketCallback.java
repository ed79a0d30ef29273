/*
 * Receives the ticket built by HangOrderHelper.createTicket during OrderViewHolder.checkout and
 * shows a two-button dialog about it. The dialog result goes to a CheckoutPrintListener. The
 * holder, order and ticket item list are kept here so that listener can print later.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import app.belrero.TicketCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import java.util.List;

class CheckoutTicketCallback implements TicketCallback {
    final OrderViewHolder orderViewHolder;
    final ProductOrderAndItems items;
    final List ticketItems;

    CheckoutTicketCallback(OrderViewHolder orderViewHolder, ProductOrderAndItems items, List ticketItems) {
        this.orderViewHolder = orderViewHolder;
        this.items = items;
        this.ticketItems = ticketItems;
    }

    @Override
    public void onTicket(Ticket ticket) {
        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc);
        warningDialogFragment.setNegativeText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
        warningDialogFragment.setPositiveText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));
        warningDialogFragment.setDialogCallback(new CheckoutPrintListener(this, ticket));
        // The dialog is shown only while the fragment is attached. If the fragment was detached
        // when the ticket arrived, no dialog appears and no receipt is printed.
        if (orderViewHolder.orderFragment.isAdded()) {
            warningDialogFragment.show(orderViewHolder.orderFragment);
        }
    }
}
