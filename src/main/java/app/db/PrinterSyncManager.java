package app.db;

import cn.valririo.www.vo.SdkUserLabelPrinter;

/**
 * The store's network label printers (table userLabelPrinter), by uid, with the address last set on
 * this till.
 */
public class PrinterSyncManager extends RowTable<SdkUserLabelPrinter> {

    private static PrinterSyncManager instance;

    private PrinterSyncManager() {
        super("userLabelPrinter", SdkUserLabelPrinter.class, "uid BIGINT(19)", "name TEXT", "address TEXT",
                "printOrderTypeRule TEXT", "data TEXT");
    }

    public static synchronized PrinterSyncManager getInstance() {
        if (instance == null) {
            instance = new PrinterSyncManager();
        }
        return instance;
    }

    /** Stores the printer's current settings (its row by uid, added when not stored yet). */
    public long syncPrinter(SdkUserLabelPrinter printer) {
        return saveByKey(printer, "uid");
    }
}
