/*
 * Gives printer tests a PrinterManager whose print routing comes only from add, and NetPrinter, a
 * localhost TCP listener that records every byte sent to it. Manager answers the other lookups
 * with empty lists, one copy and unchanged text, so jobs can print without stored settings.
 * NetPrinter's background thread writes into a buffer that text and await read under the same
 * lock.
 */
package cn.valririo.www.hardware.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.mo.BleDeviceExt;
import printing.PrinterManager;

/** Test stand-ins: a printer manager that routes the job classes a test names, and a TCP printer on localhost. */
public final class TestPrinters {
    /**
     * Received bytes are decoded with GB18030, so text sent in that charset reads back as written.
     */
    static final Charset GB = Charset.forName("GB18030");

    static class Manager extends PrinterManager {
        /**
         * Keyed by printer instance; calling add again for the same printer replaces its earlier
         * route list.
         */
        final Map<AbstractPrinter, List<SupportPrintType>> routes = new HashMap<>();

        /**
         * Each job class becomes one SupportPrintType for the given uid, and the printer is
         * registered with the base manager as well as routed.
         */
        void add(AbstractPrinter printer, long uid, Class<?>... jobs) {
            List<SupportPrintType> types = new ArrayList<>();
            for (Class<?> job : jobs) {
                types.add(new SupportPrintType(job, uid));
            }
            routes.put(printer, types);
            addPrinter(printer, uid, 1);
        }

        @Override
        public List<SupportPrintType> getSupportPrintTypes(AbstractPrinter printer, long targetUid, int usageModel) {
            // A printer that was never passed to add gets null here, not an empty list.
            return routes.get(printer);
        }

        @Override
        public List<SupportPrintType> getJobSupportPrintTypes(int jobType, int printerType, int usageModel, long targetUid) {
            // Lookups by job type always come back empty.
            return new ArrayList<>();
        }

        @Override
        public ArrayList<String> getReceiptFooterLines(PrintUtil util, boolean haveAddress) {
            return new ArrayList<>();
        }

        @Override
        public ArrayList<String> getCompanyLines(PrintUtil util) {
            return new ArrayList<>();
        }

        @Override
        public ArrayList<BleDeviceExt> queryBleDevices(long targetUid, boolean isV3) {
            return new ArrayList<>();
        }

        @Override
        public void saveBleDevice(BleDeviceExt device) {
        }

        @Override
        public int getPrinterCopies(long targetUid) {
            return 1;
        }

        @Override
        public String convertText(String type) {
            return type;
        }
    }

    /** A network printer on localhost: accepts a connection a job, one after another, and keeps what it receives. */
    public static final class NetPrinter implements AutoCloseable {
        final ServerSocket server;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        public NetPrinter() throws IOException {
            // Port 0 lets the system pick a free port, which address reports.
            server = new ServerSocket(0);
            Thread reader = new Thread(() -> {
                // Connections are served one at a time; closing the server makes accept throw, the
                // exception is dropped, and the loop then ends on the closed check.
                while (!server.isClosed()) {
                    try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            // Locked on the buffer because text and await read it from other
                            // threads.
                            synchronized (received) {
                                received.write(buf, 0, n);
                            }
                        }
                    } catch (IOException ignored) {
                    }
                }
            });
            reader.start();
        }

        /** What it received so far, as text. */
        public String text() {
            synchronized (received) {
                return new String(received.toByteArray(), GB);
            }
        }

        public String address() {
            return "127.0.0.1:" + server.getLocalPort();
        }

        /** Waits up to 5 s for the printer to have received the text. */
        public boolean await(String text) throws InterruptedException {
            // 100 polls with 50 ms sleeps give the 5 s limit; false means the text never arrived.
            for (int i = 0; i < 100; i++) {
                synchronized (received) {
                    if (new String(received.toByteArray(), GB).contains(text)) {
                        return true;
                    }
                }
                Thread.sleep(50);
            }
            return false;
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }
}
