package printer;

/** The maker of a network ticket printer, where it was recognised (NONE: none recognised). */
public enum PrinterVendor {
    NONE,
    RONGDA
}
