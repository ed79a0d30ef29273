/*
 * An empty final class with no members or supertype, so it holds no state.
 */
package cn.valririo.www.hardware.printer.oject;

public final class EmptyPrintJob {
}
