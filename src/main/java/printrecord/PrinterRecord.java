package printrecord;

/** A stored record of one printer, as the print core saves and finds it through its DataProvider. */
public class PrinterRecord {
}
