package cn.valririo.www.util;

import android.hardware.usb.UsbDevice;

public class UsbUtil {

    /** Identifies a USB device model: "vendorId:productId" in hex. */
    public static String getDeviceKey(UsbDevice device) {
        return String.format("%04x:%04x", device.getVendorId(), device.getProductId());
    }
}
