/*
 * Checks how the printer setup responds to the session state. Without an account, a reload leaves
 * the printer fields alone. After sign-in, the stored printer settings are copied into AppConfig2
 * and each printer type is routed to its print job classes. USB devices attached to the shadow
 * UsbManager are merged with those saved in the printer table without duplicates. All of this
 * state is static, so tearDown clears the account, the USB list and the printer manager after
 * every test.
 */
package cn.valririo.www.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import app.db.PrinterDao;
import app.settings.SettingStore;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.printer.ThermalPrinter;
import cn.valririo.www.hardware.printer.oject.KitchenRefundPrintJob;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob;
import cn.valririo.www.hardware.printer.oject.ProductSummaryPrinter;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.mo.ValririoAccount;
import config.AppConfig2;

/** The print core set up at start and when an account is there (PrinterConfigManager). */
@RunWith(RobolectricTestRunner.class)
public class PrinterConfigTest {

    /**
     * AppState and AppConfig2 fields are static and outlive the test, so they are nulled here to
     * keep the next test starting without a session or printer manager.
     */
    @After
    public void tearDown() {
        AppState.valririoAccount = null;
        AppState.usbInfos = null;
        AppConfig2.printerManager = null;
    }

    /**
     * Signs in shop1 with user id 1 and no further session parts; the session start this triggers
     * is what builds the printer manager.
     */
    private static void signIn() {
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        account.setUserId(1);
        TestSession.signIn(account, null, null);
    }

    /**
     * Builds a USB device with fixed vendor and interface values, varying only the device path,
     * product id and serial, so two calls with different product ids and serials give distinct
     * devices.
     */
    private static UsbDevice device(String name, int productId, String serial) {
        return new UsbDevice.Builder(name, 1155, productId, 0, 0, 0, "K1", "K" + productId, "1",
                new android.hardware.usb.UsbConfiguration[0], serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    @Test
    public void withAnAccountTheCoreCopiesSettingsAndRoutesJobTypes() {
        // the app's start ran it; without an account (a reload, as after the settings) it sets only the context and the
        // JSON mapper
        assertSame(RuntimeEnvironment.getApplication(), AppConfig2.context);
        // Clearing the account and printer manager and setting textCharWidth to the sentinel -1
        // makes it visible whether reload touches them; it must leave both untouched.
        AppState.valririoAccount = null;
        AppConfig2.printerManager = null;
        AppConfig2.textCharWidth = -1;
        ManagerApp.getInstance().reload();
        assertEquals(-1, AppConfig2.textCharWidth);
        assertNull(AppConfig2.printerManager);

        // the sign-in's session start sets the core up from the stored printer settings
        SettingStore.put("textCharWidth", "0");
        SettingStore.put("printerSpeedPosition", "0");
        SettingStore.put("kitchenPrintMode", "1");
        signIn();
        assertEquals(8, AppConfig2.textCharWidth);
        assertEquals(Integer.MAX_VALUE, AppConfig2.printSpeed);
        assertTrue(AppConfig2.useLocalPrinting);

        // A receipt printer with no connection is enough here, since only the routing of job types
        // is asked.
        ThermalPrinter receipt = new ThermalPrinter(null);
        // Type 1 routes only the ticket printer, with id 0 instead of the passed 42. Type 3 routes
        // the five kitchen and product job classes, each keeping id 42, in the listed order
        // because List.equals compares positions.
        assertEquals(List.of(new SupportPrintType(TicketPrinter.class, 0)),
                AppConfig2.printerManager.getSupportPrintTypes(receipt, 42, 1));
        assertEquals(List.of(new SupportPrintType(KitchenTicketPrintJob.class, 42), new SupportPrintType(ProductSummaryPrinter.class, 42),
                new SupportPrintType(KitchenRefundPrintJob.class, 42),
                new SupportPrintType(cn.valririo.www.hardware.printer.oject.ProductTicketPrinter.class, 42),
                new SupportPrintType(cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob2.class, 42)),
                AppConfig2.printerManager.getSupportPrintTypes(receipt, 42, 3));
    }

    @Test
    public void connectedUsbDevicesJoinTheStoredOnesOnce() {
        // Emptying the printer table makes the one device saved below the only stored row, so the
        // merge count is exact.
        DatabaseHelper.getDatabase().delete("printer", null, null);
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 22304, "S1"), true);
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 22305, "S2"), true);
        List<SdkUsbInfo> connected = ManagerApp.usbDeviceStore.getUsbInfos();
        // Only the first attached device is saved, so the merge must add the second and must not
        // add the first again.
        PrinterDao.getInstance().save(connected.get(0));

        // the sign-in registers the printers (merging the attached USB devices), and so does a reload
        signIn();
        // The reload runs the merge a second time on top of sign-in; the size of 2 shows neither
        // run duplicated a device.
        ManagerApp.getInstance().reload();
        List<SdkUsbInfo> merged = new ArrayList<>(AppState.usbInfos);
        assertEquals(2, merged.size());
        assertTrue(merged.containsAll(connected));
    }
}
