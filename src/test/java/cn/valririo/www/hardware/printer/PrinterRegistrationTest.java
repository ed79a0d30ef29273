package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import api.ApiConfig;
import app.checkout.SellingData;
import app.db.DatabaseHelper;
import cn.valririo.www.hardware.printer.oject.PackageLabelJob;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob2;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.activity.setting.usb_printer.UsbPrinterAddActivity;
import hardware.my_printer.UsbLabelPrinter;
import cn.valririo.www.mo.SdkCloudPrinter;
import dao.CloudPrinterDao;
import server.LocalServer;
import app.checkout.SellingManager;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import config.AppConfig2;

/** Printers the settings and the printer tables name are registered at start and on reload, and get their jobs. */
@RunWith(RobolectricTestRunner.class)
public class PrinterRegistrationTest {

    private ActivityController<MainActivity> controller;

    /** Signed in as the program signs in (the stored session restored at start). */
    @Before
    public void signIn() {
        // The app's own print core: a manager another test class left behind is not it.
        AppConfig2.printerManager = null;
        TestSession.signIn(null, new SdkCashier(1L));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        AppSettings2.setPrinterIpInfo("");
        DatabaseHelper.getDatabase().delete("printer", null, null);
        AppState.usbInfos = null;
        ManagerApp.getInstance().reload();
        AppState.valririoAccount = null;
        AppState.sdkCustomerPayMethods.clear();
        AppState.sellingManager.state = new SellingData();
    }

    @Test
    public void aSaleFromTheSaleScreenPrintsItsReceiptOnTheNetworkPrinterOfTheSettings() throws Exception {
        try (TestPrinters.NetPrinter printer = new TestPrinters.NetPrinter()) {
            AppSettings2.setPrinterIpInfo(printer.address());
            // The printer settings changed: the app reloads them and registers the printer.
            ManagerApp.getInstance().reload();
            assertEquals(1, AppConfig2.printerManager.getPrinters().size());

            SdkCustomerPayMethod cash = new SdkCustomerPayMethod();
            cash.setCode(1);
            cash.setUid(1);
            cash.setEnable(1);
            cash.setName("Cash");
            AppState.sdkCustomerPayMethods.add(0, cash);
            AppState.sellingManager.state = new SellingData();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            SdkProduct milk = new SdkProduct(21);
            milk.setName("Milk");
            milk.setSellPrice(new BigDecimal("12.50"));
            AppState.sellingManager.state.products.add(new Product(milk, new BigDecimal("2")));
            AppState.sellingManager.recalculateDiscount(true);
            // As the sale screen's calculation leaves them (as PayJobsTest's checkout does).
            AppState.sellingManager.state.resultProducts.addAll(AppState.sellingManager.getReorderedProducts());
            AppState.sellingManager.getGroupedProducts();
            SellingManager.onCalculateDone();
            controller.get().onSellingDataShown();
            controller.get().openCheckoutPage();
            shadowOf(Looper.getMainLooper()).idle();
            PayFragment pay = (PayFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
            ((android.widget.CheckBox) pay.getView().findViewById(R.id.print_cb)).setChecked(true);
            for (String key : new String[]{"5", "0", "OK"}) {
                for (int i = 0; i < 100 && SellingManager.callbacksPending; i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                ClickGuard.resetClickTime();
                pay.postKeyboardInput(key);
                shadowOf(Looper.getMainLooper()).idle();
            }

            boolean printed = false;
            for (int i = 0; i < 4 && !printed; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                printed = printer.await("25.00");
            }
            String text = new String(printer.received.toByteArray(), TestPrinters.GB);
            assertTrue(text, printed && text.contains("Milk"));
            // The pay line names the store's method (it has no display name), the change of the 50 paid
            // is printed, and a cash payment opens the drawer (ESC p).
            assertTrue(text, text.contains("Cash:25.00") && text.contains("Change: 25.00") && text.contains("\u001bp\u0000"));
        }
    }

    // The kitchen 1 printer of the settings is dialled at its IP and gets the kitchen ticket for kitchen 1
    @Test
    public void theKitchenPrinterOfTheSettingsGetsItsKitchenTicketOverTcp() throws Exception {
        try (TestPrinters.NetPrinter net = new TestPrinters.NetPrinter()) {
            AppSettings2.setKitchenPrinterIpInfo1(net.address());
            ManagerApp.getInstance().reload();
            assertEquals(1, AppConfig2.printerManager.getPrinters().size());

            Gson gson = new Gson();
            Ticket ticket = new Ticket(gson.fromJson("{\"uid\":31,\"sn\":\"K31\"}", cn.valririo.www.vo.SdkTicket.class),
                    BigDecimal.ZERO, BigDecimal.ZERO, null, null, 0, 0);
            Product dish = new Product(gson.fromJson("{\"uid\":5,\"name\":\"Mapo Tofu\",\"sellPrice\":12}", SdkProduct.class),
                    BigDecimal.ONE);
            // as the history's kitchen reprint hands kitchen 1 its dishes
            assertEquals(0, AppConfig2.printerManager.submit(new KitchenTicketPrintJob(ticket, java.util.Collections.singletonList(dish), 2L), 2L));
            assertEquals(1, AppConfig2.printerManager.submit(new KitchenTicketPrintJob(ticket, java.util.Collections.singletonList(dish), 1L), 1L));
            assertTrue(net.await("Mapo Tofu"));
            // The history's kitchen reprint (PrintJobBuilder.buildProductJobs) and a table change slip
            // for kitchen 1 (as ManagerHangReceipt.printHangTicket sends it) are taken too.
            dish.getSdkProduct().setName("Kung Pao");
            PrintJobBuilder.buildProductJobs(ticket, java.util.Collections.singletonList(dish), 0);
            assertTrue(net.await("Kung Pao"));
            SdkRestaurantTable from = gson.fromJson("{\"uid\":1,\"name\":\"A1\"}", SdkRestaurantTable.class);
            SdkRestaurantTable to = gson.fromJson("{\"uid\":2,\"name\":\"B2\"}", SdkRestaurantTable.class);
            assertEquals(1, AppConfig2.printerManager.addJobForPrinter(new KitchenTicketPrintJob2(from, to, null, 1, null, 0, false, ticket), 1L));
            assertTrue(net.await("B2"));
        } finally {
            AppSettings2.setKitchenPrinterIpInfo1("");
        }
    }

    @Test
    public void aCloudPrinterOfTheStoreIsSentItsJobsThroughTheCloudPrintService() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            CloudPrinterDao.getInstance().save(new Gson().fromJson("{\"sn\":\"C1\"}", SdkCloudPrinter.class));
            ManagerApp.getInstance().reload();
            // The shift handed over from the sale screen: its report goes to the cloud printer.
            controller = cn.valririo.www.valririo_pos_android_new.activity.main.HandoverReportTest.handOverFromTheSaleScreen();
            for (int i = 0; i < 200 && LocalServer.posted("pos/v1/cloudPrinter/print").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            JsonObject sent = LocalServer.posted("pos/v1/cloudPrinter/print").get(0);
            assertEquals("C1", sent.get("sn").getAsString());
            String content = sent.get("content").getAsString();
            assertTrue(content, content.contains("Actual takings"));
            // The shift's start and end, each after its label
            assertTrue(content, content.contains("Start: ") && content.matches("(?s).*End: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\r?\n.*"));
        } finally {
            DatabaseHelper.getDatabase().delete("cloudPrinter", null, null);
            DatabaseHelper.getDatabase().delete("handover", "cashierUid=?", new String[]{"1"});
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    // A BLE label printer tapped on the label settings' Bluetooth page is registered at once, and the first
    // job after it connects is written to its writable characteristic.
    @Test
    public void aBleLabelPrinterChosenInTheSettingsPrintsTheFirstJobOnceConnected() throws Exception {
        String mac = "00:11:22:33:44:55";
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(device));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        try {
            cn.valririo.www.valririo_pos_android_new.activity.setting.BluetoothFragment page = cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.show(
                    cn.valririo.www.valririo_pos_android_new.activity.setting.BluetoothFragment.newInstance(
                            cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum.LABEL_PRINTER));
            shadowOf((ListView) page.getView()).performItemClick(0);
            AbstractPrinter ble = AppConfig2.printerManager.getPrinters().get(0);
            assertEquals(mac, ((BleLabelPrinter) ble).getMacAddress());

            AppConfig2.printerManager.addJob(new cn.valririo.www.hardware.printer.oject.TestPrintJob(), ble);
            // The printer connects: the device answers with a service that has a writable characteristic.
            android.bluetooth.BluetoothGattService service = new android.bluetooth.BluetoothGattService(
                    java.util.UUID.randomUUID(), android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new android.bluetooth.BluetoothGattCharacteristic(java.util.UUID.randomUUID(),
                    android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE, android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE));
            for (int i = 0; i < 100 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) {
                Thread.sleep(50);
            }
            shadowOf(shadowOf(device).getBluetoothGatts().get(0)).addDiscoverableService(service);
            shadowOf(device).simulateGattConnectionChange(android.bluetooth.BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
            for (int i = 0; i < 100 && com.clj.fastble.BleManager.getInstance().getWrittenBytes(mac).length == 0; i++) {
                Thread.sleep(50);
            }
            assertTrue(com.clj.fastble.BleManager.getInstance().getWrittenBytes(mac).length > 0);
        } finally {
            AppSettings2.setLabelBtEnabled(false);
            AppSettings2.setLabelBtAddr("");
        }
    }

    @Test
    public void aUsbLabelPrinterAddedInTheSettingsTakesTheLabelJobsOnly() {
        addUsbLabelPrinterInTheSettings();

        assertEquals(java.util.Collections.singletonList(UsbLabelPrinter.getInstance()), AppConfig2.printerManager.getPrinters());
        assertTrue(AppConfig2.printerManager.hasPrinter(PackageLabelJob.class, 0));
        assertFalse(AppConfig2.printerManager.hasPrinter(TicketPrinter.class, 0));
    }

    /** A USB label printer attached and added in the settings (the weighing label settings' USB list, addType 1), the settings reloaded. */
    public static void addUsbLabelPrinterInTheSettings() {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/004", 4070, 33054, 0, 0, 0, "Scale", "Label", "1",
                new android.hardware.usb.UsbConfiguration[0], "L1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "L1";
                    }
                }), true);
        // The weighing label settings open the USB printer list for a label printer (addType 1); the device is tapped.
        UsbPrinterAddActivity screen = Robolectric.buildActivity(UsbPrinterAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UsbPrinterAddActivity.class).putExtra("addType", 1)).setup().get();
        shadowOf((ListView) shadowOf(screen).getContentView()).performItemClick(0);
        // Saving the settings reloads them.
        ManagerApp.getInstance().reload();
    }
}
