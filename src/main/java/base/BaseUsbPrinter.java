package base;

import model.PrinterType;
import usb.UsbConnection;

/** A ticket printer on a USB link: the task's bytes go out through the printer's UsbConnection. */
public abstract class BaseUsbPrinter extends BasePrinter {
    private final UsbConnection usbConnection;

    protected BaseUsbPrinter(PrinterType printerType, UsbConnection usbConnection) {
        super(printerType);
        this.usbConnection = usbConnection;
    }

    /** The USB link, which stays open after a task (closing the task's connection leaves it as it is). */
    @Override
    protected PrinterConnection openConnection() {
        return new PrinterConnection() {
            @Override
            public boolean isReady() {
                return usbConnection.isReady();
            }

            @Override
            public void write(byte[] data) throws java.io.IOException {
                usbConnection.write(data);
            }

            @Override
            public void close() {
            }
        };
    }
}
