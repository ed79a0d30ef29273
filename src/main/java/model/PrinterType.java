package model;

/** The kinds of ticket printer that print a PrintTask. */
public enum PrinterType {
    NetTicketPrinter,
    USBTicketPrinter
}
