package cn.valririo.www.hardware.printer.oject;

/** A printer status change as the print core stores it through its DataProvider. */
public class PrintStatusRecord {
}
