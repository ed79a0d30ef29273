// Stand-in for FastBle's scanned-device record (com.clj.fastble.data.BleDevice); FastBle is not
// served by Maven Central.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;
    private int rssi;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device.getAddress();
    }

    @Override
    public String toString() {
        return "BleDevice " + getMac();
    }
}
