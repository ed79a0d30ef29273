/*
 * Sends a web order's ticket to the printer by one of two paths: in host-printer mode the ticket
 * and its items go to ChainPrintHelper, otherwise a TicketPrinter job is queued on the shared
 * printer manager. A null ticket, or host mode with no ticket items, is logged and dropped without
 * printing.
 */
package app.takeout

import cn.valririo.www.hardware.printer.oject.TicketPrinter
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.vo.SdkTicketItem

import app.pendingorder.ChainPrintHelper

import cn.valririo.www.app.AppConfig
import config.AppConfig2

import logger.AppLogger

object WebOrderReceiptPrinter {
    @JvmStatic
    @JvmOverloads
    fun printWebOrder(
        ticket: Ticket?,
        products: List<Product?>?,
        ticketItems: List<SdkTicketItem>?,
        needPrintInvoiceBarcode: Boolean? = null,
    ) {
        if (ticket == null) {
            AppLogger.getInstance().log("[WebOrderReceipt] skip ticket print without ticket")
            return
        }

        // Host mode is read from the global AppConfig on each call, so changing useHostPrinter
        // changes the route of the next ticket.
        if (isHostPrinterMode(AppConfig.useHostPrinter)) {
            if (ticketItems.isNullOrEmpty()) {
                AppLogger.getInstance().log(
                    "[WebOrderReceipt] skip host ticket print without ticket items, ticketUid:",
                    ticket.sdkTicket?.uid ?: 0L
                )
                return
            }

            ChainPrintHelper.printChainTicket(ticket, ArrayList(ticketItems), 0)
            return
        }

        val ticketPrinter = TicketPrinter(ticket, products, 0, null)
        // With JvmOverloads, Java callers can leave out this argument; it then arrives as null and
        // setPrintable is not called.
        if (needPrintInvoiceBarcode != null) {
            ticketPrinter.setPrintable(needPrintInvoiceBarcode)
        }
        AppConfig2.printerManager.addJob(ticketPrinter)
    }

    @JvmStatic
    fun isHostPrinterMode(useHostPrinter: Int): Boolean {
        // Only the value 2 selects host mode; 0, 1 and any other value take the local
        // TicketPrinter path.
        return useHostPrinter == 2
    }
}
