package dao;

import app.db.UserConfigTable;
import cn.leapad.valririo.sync.entity.SyncUserConfig;

/** Whether the account has the server hand out the barcodes of fresh-scale products (user config 2011 set to "1"). */
public class BarcodeServerFlags {

    public static final BarcodeServerFlags INSTANCE = new BarcodeServerFlags();

    /** The account's config type that switches server barcodes on. */
    private static final int CONFIG_SERVER_BARCODE = 2011;

    public boolean isEnabled() {
        SyncUserConfig config = UserConfigTable.getInstance().findConfig(CONFIG_SERVER_BARCODE);
        return config != null && "1".equals(config.getConfigValue());
    }
}
