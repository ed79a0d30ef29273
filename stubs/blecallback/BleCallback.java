// Stand-in for the connection callback of the RFID Bluetooth label printer SDK (blecallback).
package blecallback;

import android.bluetooth.BluetoothDevice;

public interface BleCallback {
    void onConnectSuccess(BluetoothDevice device);

    void onConnectError(Throwable error);

    void onDisconnect();
}
