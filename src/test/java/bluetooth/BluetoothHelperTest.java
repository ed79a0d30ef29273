package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.clj.fastble.data.BleDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import printer.TicketPrinter;

/** Classic Bluetooth printer discovery for the printer settings. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    @After
    public void reset() {
        BluetoothHelper.getInstance(app).stopScan();
        BluetoothHelper.getInstance(app).unregisterScanReceiver();
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "instance", null);
    }

    private static final class Seen implements TicketPrinter {
        int started, finished;
        final List<BleDevice> found = new ArrayList<>();

        public void onScanStarted(boolean ok) { started++; }
        public void onDeviceFound(BleDevice device) { found.add(device); }
        public void onScanFinished(List<BleDevice> devices) { finished++; }
    }

    private static BluetoothDevice device(String mac, String name, int cod, String uuid) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
        Parcel p = Parcel.obtain();
        p.writeInt(cod);
        p.setDataPosition(0);
        shadowOf(d).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        p.recycle();
        shadowOf(d).setName(name);
        if (uuid != null) shadowOf(d).setUuids(new ParcelUuid[]{ParcelUuid.fromString(uuid)});
        return d;
    }

    // DEV-26
    @Test
    public void scanIsSilentWithBluetoothOffAndEndsAfterSixSecondsByDefault() {
        BluetoothHelper helper = BluetoothHelper.getInstance(app);
        Seen seen = new Seen();
        shadowOf(adapter).setEnabled(false);
        helper.startScan(0, seen);
        assertEquals(0, seen.started);

        shadowOf(adapter).setEnabled(true);
        helper.startScan(0, seen);
        assertEquals(1, seen.started);
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:55", "Label Printer", 0, null));
        app.sendBroadcast(found);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5999));
        assertEquals(1, seen.found.size());
        assertEquals(0, seen.finished);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, seen.finished);
        // cancelDiscovery after the timeout ends discovery: the same scan is not reported again
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.finished);
    }

    // DEV-26
    @Test
    public void printersAreKnownBySppUuidClassOrNameAndBondedListPutsThemFirst() {
        BluetoothDevice phone = device("00:00:00:00:00:01", "Phone", 0x020C, null);
        BluetoothDevice spp = device("00:00:00:00:00:02", "X1", 0, "00001101-0000-1000-8000-00805F9B34FB");
        BluetoothDevice cod = device("00:00:00:00:00:03", "X2", 0x040680, null);
        assertFalse(BluetoothHelper.isPrinter(phone));
        assertTrue(BluetoothHelper.isPrinter(spp));
        assertTrue(BluetoothHelper.isPrinter(cod));
        // An SPP device that reports no class is a printer too.
        BluetoothDevice sppWithoutClass = ShadowBluetoothDevice.newInstance("00:00:00:00:00:04");
        shadowOf(sppWithoutClass).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        assertTrue(BluetoothHelper.isPrinter(sppWithoutClass));

        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(phone, spp)));
        List<BluetoothDevice> bonded = BluetoothHelper.getInstance(app).getBondedDevices2();
        assertEquals(Arrays.asList(spp, phone), bonded);
    }
}
