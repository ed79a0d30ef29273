package base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import cn.valririo.www.hardware.printer.PrinterConfig;
import cn.valririo.www.hardware.printer.parser.Ref;
import cn.valririo.www.hardware.printer.parser.TemplateProcessorType;
import cn.valririo.www.hardware.printer.parser.ValririoPrintDocument;
import command.SelectionUtil;
import instruction.PrintCommand;
import logger.LoggerHub;
import model.PrintParams;
import model.PrintTask;
import model.PrinterType;

/**
 * A ticket printer that prints a PrintTask: its document's commands as bytes, written through a connection
 * (here a socket to ipAddress:port; a USB printer's own link in BaseUsbPrinter).
 */
public abstract class BasePrinter {
    /** Told whether a task printed. */
    public interface PrintListener {
        void onPrinted(PrintTask printTask, boolean printed);
    }

    private final PrinterType printerType;
    private PrintListener listener;
    private String ipAddress;
    private int port = cn.valririo.www.hardware.printer.BasePrinter.NET_PORT;
    /** Line width in characters (the receipt paper's, read by loadSettings). */
    private int nameCharLimit = 32;
    private int codeCharLimit = 32;
    private int printOptions;

    protected BasePrinter(PrinterType printerType) {
        this.printerType = printerType;
    }

    public PrinterType getPrinterType() {
        return printerType;
    }

    public abstract TemplateProcessorType getTemplateProcessorType();

    /** Whether the connection must be ready before a task is written (a socket is checked by connecting). */
    protected boolean isStatusCheckRequired() {
        return true;
    }

    /** Reads the receipt paper's width (characters a line) from the settings. */
    protected void loadSettings() {
        nameCharLimit = PrinterConfig.getPaperWidth();
        codeCharLimit = nameCharLimit;
    }

    /**
     * Prints the task: opens the connection, writes the task's bytes, closes. The text printed is handed back
     * through newContentRef when there is one. False when the printer can't be reached or the write fails.
     */
    public boolean print(PrintParams printParams, PrintTask printTask, Ref<String> newContentRef) {
        boolean printed = false;
        PrinterConnection connection = null;
        try {
            connection = openConnection();
            if (!isStatusCheckRequired() || connection.isReady()) {
                writeData(connection, getPrintData(printTask));
                printed = true;
                if (newContentRef != null) {
                    ValririoPrintDocument document = printTask.getDocument();
                    newContentRef.set(document == null ? "" : String.join("", document.getLines()));
                }
            }
        } catch (IOException | UncheckedIOException e) {
            LoggerHub.getLogger().error("[" + printerType + "] print failed: ", e.getMessage());
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        if (listener != null) {
            listener.onPrinted(printTask, printed);
        }
        return printed;
    }

    /** The commands of the task's document. */
    public PrintCommand[] getCommands(PrintTask printTask) {
        return SelectionUtil.createCommands(printTask.getDocument(), null, printTask.getCashBoxId());
    }

    /** The bytes of the task: its commands one after another. */
    protected byte[] getPrintData(PrintTask printTask) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (PrintCommand command : getCommands(printTask)) {
            byte[] data = command.getBytes();
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    /** Writes the bytes; a failed write is thrown on as UncheckedIOException. */
    protected void writeData(PrinterConnection outputStreamConnector, byte[] printData) {
        try {
            outputStreamConnector.write(printData);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The link to the printer: a socket to ipAddress:port. */
    protected PrinterConnection openConnection() throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ipAddress, port), 3000);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return new PrinterConnection() {
            @Override
            public boolean isReady() {
                return socket.isConnected();
            }

            @Override
            public void write(byte[] data) throws IOException {
                OutputStream out = socket.getOutputStream();
                out.write(data);
                out.flush();
            }

            @Override
            public void close() {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        };
    }

    /** True when the task's document carries a QR code (the print core's #QR{..}). */
    protected boolean has2DCode(PrintTask printTask) {
        ValririoPrintDocument document = printTask.getDocument();
        if (document != null) {
            for (String line : document.getLines()) {
                if (line != null && line.contains("#QR{")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(PrintListener listener) {
        this.listener = listener;
    }

    public int getNameCharLimit() {
        return nameCharLimit;
    }

    public void setNameCharLimit(int nameCharLimit) {
        this.nameCharLimit = nameCharLimit;
    }

    public int getCodeCharLimit() {
        return codeCharLimit;
    }

    public void setCodeCharLimit(int codeCharLimit) {
        this.codeCharLimit = codeCharLimit;
    }

    public int getPrintOptions() {
        return printOptions;
    }

    public void setPrintOptions(int printOptions) {
        this.printOptions = printOptions;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
