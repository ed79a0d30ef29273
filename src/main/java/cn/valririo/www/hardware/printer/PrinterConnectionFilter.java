/*
 * Declares a yes-or-no check that decides whether a given printer connection is accepted.
 */
package cn.valririo.www.hardware.printer;

public interface PrinterConnectionFilter {
    boolean accept(PrinterConnection printerConnection);
}
