/*
 * Checks BluetoothHelper.isPrinter on shadow devices built by device, then walks the real settings
 * path to the paired printer list. That path opens the main screen, asks ActivityNavigator for the
 * label printer settings, and clicks two rows in the settings fragment. The list must show the
 * bonded printer ahead of the phone, as name and address joined by a newline. The helper's static
 * instance is cleared after each test.
 */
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
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.valririo.www.app.TestSession;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import navigation.ActivityNavigator;


/** Paired Bluetooth printers in the label printer's settings. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    @After
    public void reset() {
        // The helper keeps a static singleton; clearing it lets the next test start with a new
        // one.
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "instance", null);
    }

    private static BluetoothDevice device(String mac, String name, int cod, String uuid) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
        // The device class is read back from a Parcel holding the class integer; the position is
        // rewound to 0 before reading, and the parcel is recycled afterwards.
        Parcel p = Parcel.obtain();
        p.writeInt(cod);
        p.setDataPosition(0);
        shadowOf(d).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        p.recycle();
        shadowOf(d).setName(name);
        if (uuid != null) shadowOf(d).setUuids(new ParcelUuid[]{ParcelUuid.fromString(uuid)});
        return d;
    }

    @Test
    public void printersAreKnownBySppUuidClassOrNameAndTheLabelSettingsListThemFirst() {
        BluetoothDevice phone = device("00:00:00:00:00:01", "Phone", 0x020C, null);
        // Class 0 but the standard Serial Port Profile UUID makes this device a printer.
        BluetoothDevice spp = device("00:00:00:00:00:02", "X1", 0, "00001101-0000-1000-8000-00805F9B34FB");
        // No UUID, so only its class can mark it a printer.
        BluetoothDevice cod = device("00:00:00:00:00:03", "X2", 0x040680, null);
        assertFalse(BluetoothHelper.isPrinter(phone));
        assertTrue(BluetoothHelper.isPrinter(spp));
        assertTrue(BluetoothHelper.isPrinter(cod));
        // An SPP device that reports no class is a printer too.
        BluetoothDevice sppWithoutClass = ShadowBluetoothDevice.newInstance("00:00:00:00:00:04");
        shadowOf(sppWithoutClass).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        assertTrue(BluetoothHelper.isPrinter(sppWithoutClass));

        shadowOf(adapter).setEnabled(true);
        // LinkedHashSet keeps the bonded order of phone first, then the printer.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(phone, spp)));
        // The label printer's settings (as the sale screen opens them): label settings, then the Bluetooth printer row.
        TestSession.signIn(null, new SdkCashier(1L));
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        // The intent this call starts is taken from the main screen's shadow and used to build the
        // settings screen, as if it had been launched.
        ActivityNavigator.openLabelPrinterSettings(start.get());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(start.get()).getNextStartedActivity()).setup();
        try {
            // The looper is idled before each click so the fragment the previous step placed in
            // content_ll is attached and has a view.
            for (int row : new int[]{R.id.label_setting_ll, R.id.bluetooth_printer_ll}) {
                shadowOf(Looper.getMainLooper()).idle();
                settings.get().getSupportFragmentManager().findFragmentById(R.id.content_ll).requireView().findViewById(row).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // After the two clicks, the fragment's root view is the ListView. X1 comes first
            // although it was bonded after Phone, so printers are listed ahead of other devices.
            ListView paired = (ListView) settings.get().getSupportFragmentManager().findFragmentById(R.id.content_ll).requireView();
            assertEquals(Arrays.asList("X1\n00:00:00:00:00:02", "Phone\n00:00:00:00:00:01"),
                    Arrays.asList(paired.getItemAtPosition(0), paired.getItemAtPosition(1)));
        } finally {
            settings.destroy();
            start.destroy();
        }
    }
}
