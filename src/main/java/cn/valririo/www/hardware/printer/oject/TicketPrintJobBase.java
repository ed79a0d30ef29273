package cn.valririo.www.hardware.printer.oject;

public abstract class TicketPrintJobBase extends PrintJob {
}
