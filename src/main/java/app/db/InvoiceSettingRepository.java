/*
 * Gives one lazily created RowTable over invoiceUserSetting, with invoiceEnable,
 * placeOrderPrintType and data columns; every read and write goes through RowTable.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncInvoiceUserSetting;

/** The store's invoice settings (filled by the sync layer). */
public class InvoiceSettingRepository extends RowTable<SyncInvoiceUserSetting> {

    private static InvoiceSettingRepository instance;

    private InvoiceSettingRepository() {
        super("invoiceUserSetting", SyncInvoiceUserSetting.class, "invoiceEnable INT", "placeOrderPrintType INT", "data TEXT");
    }

    /**
     * Synchronized lazy creation, so callers on several threads get the same instance.
     */
    public static synchronized InvoiceSettingRepository getInstance() {
        if (instance == null) {
            instance = new InvoiceSettingRepository();
        }
        return instance;
    }
}
