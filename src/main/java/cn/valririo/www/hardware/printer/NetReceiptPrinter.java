package cn.valririo.www.hardware.printer;

/**
 * A network receipt printer: the receipt printer of the settings or a synced client printer, reached at its
 * "ip" or "ip:port" (port 9100 when none is given). It connects for each job and closes after it.
 */
public class NetReceiptPrinter extends BasePrinter {
    private final String name;

    public NetReceiptPrinter(long index, String name, String ip) {
        super(1);
        this.index = index;
        this.name = name;
        this.printerIp = ip == null ? "" : ip.trim();
        this.lineWidth = PrinterConfig.getPaperWidth();
    }

    public String getIp() {
        return printerIp;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean initPrinter() {
        inited = !printerIp.isEmpty() && connectByIp(printerIp);
        sendPrinterStatus(inited ? 1 : 4);
        return inited;
    }

    @Override
    public void closePrinter() {
        super.closePrinter();
        inited = false;
    }

    @Override
    public boolean completePrint() {
        closePrinter();
        return super.completePrint();
    }

    @Override
    protected boolean hasPrinter() {
        return !printerIp.isEmpty();
    }

    @Override
    protected boolean isConnected() {
        return connected;
    }

    @Override
    protected boolean isInitedOK() {
        return inited && connected;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && ((NetReceiptPrinter) obj).printerIp.equals(printerIp);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + printerIp.hashCode();
    }
}
