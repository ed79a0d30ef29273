/*
 * Reads the attached devices from UsbManager once, when the screen is created, and lists each by
 * maker, product and vendor:product ids. A tap copies that device's details into an SdkUsbInfo and
 * saves it through PrinterDao. It then adds the printer to the shared AppState.usbInfos list and
 * closes the screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting.usb_printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.db.PrinterDao;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/**
 * Lists the attached USB devices; the one tapped is kept as a USB printer (type 2) of the protocol the
 * opener asked for ("addType": 0 ESC receipt, 1 TSC label).
 */
public class UsbPrinterAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra the protocol is 1, the TSC label printer.
        final int addType = getIntent().getIntExtra("addType", 1);
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Copied to a list so that a row's position picks the device shown at that row; the names
        // below are built in the same order.
        final List<UsbDevice> devices = new ArrayList<>(usbManager.getDeviceList().values());
        List<String> names = new ArrayList<>();
        for (UsbDevice device : devices) {
            names.add(device.getManufacturerName() + " " + device.getProductName() + " (" + device.getVendorId() + ":" + device.getProductId() + ")");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            UsbDevice device = devices.get(position);
            SdkUsbInfo printer = new SdkUsbInfo();
            printer.setVendorId(device.getVendorId());
            printer.setProductId(device.getProductId());
            // Adding "" turns a missing name into the text "null" rather than a null field.
            printer.setVendorName(device.getManufacturerName() + "");
            printer.setProductName(device.getProductName() + "");
            printer.setDeviceName(device.getDeviceName());
            try {
                printer.setSerialNumber(device.getSerialNumber());
            } catch (SecurityException e) {
                // Without the device permission its serial number stays unknown.
            }
            printer.setType(2);
            printer.setProtocolType(addType);
            PrinterDao.getInstance().save(printer);
            // The shared list may not exist yet; it is made on the first add so the new printer
            // can be appended.
            if (AppState.usbInfos == null) {
                AppState.usbInfos = new ArrayList<>();
            }
            AppState.usbInfos.add(printer);
            finish();
        });
        setContentView(list);
    }
}
