package base;

import java.io.IOException;

/** The link a ticket printer's bytes go through (a network socket or a USB link). */
public interface PrinterConnection {
    /** True when the printer can be written to. */
    boolean isReady();

    void write(byte[] data) throws IOException;

    void close();
}
