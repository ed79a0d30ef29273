/*
 * Handles the button pressed in the dialog shown after a web-order ticket is created. The negative
 * button prints the web-order receipt for that ticket. The positive button only logs. The order,
 * holder and ticket item list are read from the CheckoutTicketCallback that built this listener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import logging.AppLog;

import android.content.Intent;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

import java.util.List;

import app.belrero.HangOrderHelper;
import app.takeout.WebOrderReceiptPrinter;
import logger.AppLogger;

 class CheckoutPrintListener implements BaseDialogFragment.ResultCallback {
    final CheckoutTicketCallback checkoutCallback;
    final Ticket ticket;

    CheckoutPrintListener(CheckoutTicketCallback checkoutCallback, Ticket ticket) {
        this.checkoutCallback = checkoutCallback;
        this.ticket = ticket;
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onNegative() {
        AppLog.debug("chl", "收银成功！打印小票");
        // This is a reference comparison. If the row was rebound to another order while the dialog
        // was open, a warning is logged. Printing still uses the order captured when checkout
        // started.
        if (checkoutCallback.items != checkoutCallback.orderViewHolder.order) {
            AppLogger.getInstance().warn("网单打印小票时候绑定单据发生改变：" + checkoutCallback.items.getOrderNo() + " -> " + checkoutCallback.orderViewHolder.order.getOrderNo());
        }

        List<Product> newProductList = HangOrderHelper.getProducts(checkoutCallback.items);
        WebOrderReceiptPrinter.printWebOrder(ticket, newProductList, checkoutCallback.ticketItems);
    }

    @Override
    public void onConfirm(Intent data) {
        AppLog.debug("chl", "收银成功！直接完成");
    }
}
