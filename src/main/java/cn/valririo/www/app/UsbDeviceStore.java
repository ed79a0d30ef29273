/*
 * Lists the USB devices the system USB service reports and turns each one into an SdkUsbInfo.
 * getUsbInfos keeps every device, and getPendingUsbInfos keeps only devices that have at least one
 * printer-class interface. Both take a fresh snapshot through connectedDevices on each call, so
 * nothing is cached between calls.
 */
package cn.valririo.www.app;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.util.DeviceConfig;

/** The USB devices connected to this till, as the printer setup reads them. */
public class UsbDeviceStore {

    /**
     * Made once per store and handed out by getDeviceConfig; neither listing method reads it.
     */
    private final DeviceConfig deviceConfig = new DeviceConfig();

    /** Every connected USB device. */
    public List<SdkUsbInfo> getUsbInfos() {
        List<SdkUsbInfo> infos = new ArrayList<>();
        for (UsbDevice device : connectedDevices()) {
            infos.add(toUsbInfo(device));
        }
        return infos;
    }

    /** The connected devices of the USB printer class, to be remembered as printers. */
    public List<SdkUsbInfo> getPendingUsbInfos() {
        List<SdkUsbInfo> infos = new ArrayList<>();
        for (UsbDevice device : connectedDevices()) {
            // The break means a device is added once, however many printer-class interfaces it
            // has; with interfaces [HID, printer, printer] it is added at i = 1 and the loop
            // stops.
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    infos.add(toUsbInfo(device));
                    break;
                }
            }
        }
        return infos;
    }

    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    private static List<UsbDevice> connectedDevices() {
        UsbManager usbManager = (UsbManager) ManagerApp.getInstance().getSystemService(Context.USB_SERVICE);
        // With no USB service or no device map, the result is an empty list rather than null, so
        // callers can iterate without checks.
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return new ArrayList<>();
        }
        // The values are copied into a new list, so the caller's list is separate from the
        // manager's map.
        return new ArrayList<>(usbManager.getDeviceList().values());
    }

    private static SdkUsbInfo toUsbInfo(UsbDevice device) {
        SdkUsbInfo info = new SdkUsbInfo();
        info.setVendorId(device.getVendorId());
        info.setProductId(device.getProductId());
        info.setDeviceName(device.getDeviceName());
        info.setVendorName(device.getManufacturerName());
        info.setProductName(device.getProductName());
        // Reading the serial number throws SecurityException while the app has no permission for
        // the device; then only the serial stays unset, and the other fields are already filled.
        try {
            info.setSerialNumber(device.getSerialNumber());
        } catch (SecurityException e) {
            // no permission for this device yet: no serial number
        }
        return info;
    }
}
