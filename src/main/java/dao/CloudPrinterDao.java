package dao;

import app.db.RowTable;
import cn.valririo.www.mo.SdkCloudPrinter;

/** The cloud printers the print core keeps (table cloudPrinter), each row the printer as JSON. */
public class CloudPrinterDao extends RowTable<SdkCloudPrinter> {

    private static CloudPrinterDao instance;

    private CloudPrinterDao() {
        super("cloudPrinter", SdkCloudPrinter.class, "data TEXT");
    }

    public static synchronized CloudPrinterDao getInstance() {
        if (instance == null) {
            instance = new CloudPrinterDao();
        }
        return instance;
    }

    public long save(SdkCloudPrinter printer) {
        return insert(printer);
    }
}
