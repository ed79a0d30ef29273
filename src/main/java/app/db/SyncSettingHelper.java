package app.db;

import cn.leapad.valririo.sync.entity.SyncPaymethodMergeSetting;

/** The store's pay-method merge setting (one row, filled by the sync layer). */
public class SyncSettingHelper extends RowTable<SyncPaymethodMergeSetting> {

    private static SyncSettingHelper instance;

    private SyncSettingHelper() {
        super("paymethodMergeSetting", SyncPaymethodMergeSetting.class, "alipayPayMethodCode TEXT", "wxpayMethodCode TEXT", "unionpayMethodCode TEXT", "data TEXT");
    }

    public static synchronized SyncSettingHelper getInstance() {
        if (instance == null) {
            instance = new SyncSettingHelper();
        }
        return instance;
    }

    /** The stored setting, or null when the store has none. */
    public SyncPaymethodMergeSetting getMergeSetting() {
        return first(null, null);
    }
}
