package cn.valririo.www.hardware.printer.provider;

/** Names the kitchen printer (by uid) a print task goes to. */
public class KitchenPrintDataProvider {
    private final long printerUid;

    public KitchenPrintDataProvider(long printerUid) {
        this.printerUid = printerUid;
    }

    public long getPrinterUid() {
        return printerUid;
    }
}
