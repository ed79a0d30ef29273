package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import app.settings.AppSettings2;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.hardware.printer.oject.FixedLabelTestJob;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.vo.SdkCashier;
import config.AppConfig2;

/** A Bluetooth (BLE) label printer the label settings name is registered and prints the label jobs. */
@RunWith(RobolectricTestRunner.class)
public class BleLabelPrintTest {

    private static final String MAC = "00:11:22:33:44:55";

    @Before
    public void signIn() {
        // The app's own print core: a manager another test class left behind is not it.
        AppConfig2.printerManager = null;
        TestSession.signIn(null, new SdkCashier(1L));
    }

    @After
    public void tearDown() {
        AppSettings2.setLabelBtEnabled(false);
        AppSettings2.setLabelBtAddr("");
        ManagerApp.getInstance().reload();
    }

    /** A BLE label printer in range whose GATT offers a characteristic with these properties; the settings choose it. */
    private static BleLabelPrinter chooseBlePrinter(int properties) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), properties, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(adapter.getRemoteDevice(MAC)).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection(MAC);
        });
        // The label settings chose the Bluetooth printer (BluetoothFragment); saving them reloads the printers.
        AppSettings2.setLabelBtAddr(MAC);
        AppSettings2.setLabelBtEnabled(true);
        ManagerApp.getInstance().reload();
        return (BleLabelPrinter) AppConfig2.printerManager.getPrinters().get(0);
    }

    private static FixedLabelTestJob printLabel() throws InterruptedException {
        FixedLabelTestJob job = new FixedLabelTestJob();
        assertEquals(1, AppConfig2.printerManager.addJob(job));
        for (int i = 0; i < 250 && job.getStatus() != 2 && job.getStatus() != 4; i++) {
            Thread.sleep(20);
        }
        return job;
    }

    // DEV-26
    @Test
    public void aLabelJobReachesTheBluetoothLabelPrinterOfTheSettings() throws Exception {
        BleLabelPrinter printer = chooseBlePrinter(BluetoothGattCharacteristic.PROPERTY_WRITE);
        assertFalse(AppConfig2.printerManager.hasPrinter(TicketPrinter.class, 0));

        FixedLabelTestJob job = printLabel();

        assertEquals(2, job.getStatus());
        assertArrayEquals(printer.toEscPos(job, job.toPrintStrings(printer)), AppConfig2.bleManager.getWrittenBytes(MAC));
    }

    @Test
    public void aPrinterWithNothingWritableFailsTheJob() throws Exception {
        BleLabelPrinter printer = chooseBlePrinter(BluetoothGattCharacteristic.PROPERTY_READ);
        byte[] before = AppConfig2.bleManager.getWrittenBytes(MAC);

        assertEquals(4, printLabel().getStatus());
        assertEquals(3, printer.getStatus());
        assertArrayEquals(before, AppConfig2.bleManager.getWrittenBytes(MAC));
    }
}
