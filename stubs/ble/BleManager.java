// Stand-in for the RFID Bluetooth label printer SDK (ble.BleManager): no printer is attached; a
// connect to a known device succeeds, and each bitmap printed with an EPC is kept and answered
// with write result 0 (written) through the write callback.
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import java.util.List;

import blecallback.BleCallback;

public class BleManager {
    public interface WriteCallback {
        void onWrite(String mac, String epc, int writeResult);
    }

    private static final BleManager INSTANCE = new BleManager();

    private BleCallback listener;
    private WriteCallback writeCallback;
    private BluetoothDevice device;
    private BleCallback connectCallback;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void setListener(BleCallback listener) {
        this.listener = listener;
    }

    public void setWriteCallback(WriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    public BluetoothDevice getDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }

    /**
     * Connect succeeds at once on the caller's thread for whatever device is passed, even null,
     * and opens no link, unlike a real printer SDK, which connects to the printer.
     */
    public synchronized void connect(BluetoothDevice device, BleCallback callback) {
        this.device = device;
        this.connectCallback = callback;
        callback.onConnectSuccess(device);
        if (listener != null) {
            listener.onConnectSuccess(device);
        }
    }

    public synchronized boolean isConnected() {
        return device != null;
    }

    public synchronized void disconnect() {
        if (device == null) {
            return;
        }
        device = null;
        if (connectCallback != null) {
            connectCallback.onDisconnect();
        }
        if (listener != null) {
            listener.onDisconnect();
        }
    }

    public synchronized void release() {
        device = null;
        connectCallback = null;
    }

    /**
     * Nothing reaches a printer. While a device is set, a non-null bitmap is answered at once with
     * write result 0, and a bitmap sent with no device is dropped without a callback, unlike a
     * real printer SDK, which prints it.
     */
    public void printBitmap(Bitmap bitmap, String epc) {
        String mac;
        synchronized (this) {
            if (device == null || bitmap == null) {
                return;
            }
            mac = device.getAddress();
        }
        if (writeCallback != null) {
            writeCallback.onWrite(mac, epc, 0);
        }
    }

    public void printBitmaps(List<Bitmap> bitmaps, List<String> epcs) {
        for (int i = 0; i < bitmaps.size() && i < epcs.size(); i++) {
            printBitmap(bitmaps.get(i), epcs.get(i));
        }
    }
}
