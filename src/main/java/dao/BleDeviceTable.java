package dao;

import app.db.RowTable;
import cn.valririo.www.mo.BleDeviceExt;

/** The Bluetooth devices saved for print targets (table bleDevice), one row per MAC address. */
public class BleDeviceTable extends RowTable<BleDeviceExt> {

    public static final BleDeviceTable INSTANCE = new BleDeviceTable();

    private BleDeviceTable() {
        super("bleDevice", BleDeviceExt.class, "deviceType INTEGER", "targetUid BIGINT(19)", "macAddress TEXT",
                "isVersion3 INTEGER DEFAULT 0", "data TEXT");
    }

    public long save(BleDeviceExt device) {
        return saveByKey(device, "macAddress");
    }
}
