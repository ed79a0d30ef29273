// Stand-in for FastBle's BleGattCallback (the shrunk o9.b_2): the connection callback of
// com.clj.fastble.BleManager.c(mac, callback). FastBle is not served by any registry.
package o9;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;

public abstract class b_2 {
    /** onStartConnect. */
    public abstract void d();

    /** onConnectFail. */
    public abstract void a(BleDevice bleDevice, q9.a_2 exception);

    /** onConnectSuccess: connected and its services discovered. */
    public abstract void b(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** onDisConnected. */
    public abstract void c(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
