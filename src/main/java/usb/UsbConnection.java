package usb;

import base.PrinterConnection;

/** The link to a USB ticket printer: its bytes go out through it. */
public interface UsbConnection extends PrinterConnection {
}
