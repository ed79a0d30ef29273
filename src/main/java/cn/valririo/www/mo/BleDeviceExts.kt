package cn.valririo.www.mo

import ble.BleManager
import logging.AppLog

/**
 * Drops the Bluetooth link of a device after a connection error (e.g. the RFID label printer of
 * target [targetUid]); [onDone] runs once the link is released, whether or not it was up.
 */
fun disconnectRfidDeviceByException(device: BleDeviceExt, deviceType: Int, targetUid: Long, onDone: () -> Unit) {
    AppLog.i("disconnect ble device ${device.macAddress} (deviceType $deviceType, target $targetUid) after an error")
    try {
        if (BleManager.getInstance().isConnected()) {
            BleManager.getInstance().disconnect()
        }
    } finally {
        onDone()
    }
}
