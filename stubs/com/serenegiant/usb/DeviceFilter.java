// Stand-in for the UVC camera library's USB device filter (no registry serves the library).
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilter {
    /** The attached USB devices of the video class. */
    public static List<UsbDevice> getCameraDeviceList(Context context) {
        List<UsbDevice> result = new ArrayList<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || manager.getDeviceList() == null) {
            return result;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (isVideo(device)) {
                result.add(device);
            }
        }
        return result;
    }

    private static boolean isVideo(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }
}
