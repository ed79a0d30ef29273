package usb;

import android.hardware.usb.UsbDevice;

/** A printer reached over USB: the device it prints to. */
public interface UsbDeviceProvider {
    UsbDevice getUsbDevice();
}
