package rongda;

import printer.NetTicketPrinter;

/** A Rongda network ticket printer: it takes the plain ESC/POS commands of NetTicketPrinter. */
public class RongdaPrinter extends NetTicketPrinter {
}
