package cn.valririo.www.hardware.printer;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/** One bulk OUT transfer of at most MAX_CHUNK bytes; the bytes sent, or a negative value on failure. */
final class UsbTransferUtil {
    static final int MAX_CHUNK = 16384;

    private UsbTransferUtil() {
    }

    static int bulkTransfer(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] data, int offset, int length, int timeoutMs) {
        if (connection == null || endpoint == null || length <= 0) {
            return -1;
        }
        return connection.bulkTransfer(endpoint, data, offset, Math.min(length, MAX_CHUNK), timeoutMs);
    }
}
