/*
 * Finds classic Bluetooth devices for printer setup. getBondedDevices2 lists paired devices with
 * likely printers first. startScan runs a discovery that reports each found device, and then the
 * collected list, to a TicketPrinter. A scan ends at the discovery-finished broadcast or when the
 * Handler timeout fires. Both paths clear the scanning flag, report the list and unregister the
 * receiver, and stopScan cancels the same timeout, receiver and discovery from outside. All state
 * lives in one lazily created singleton that holds the application context.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import cn.valririo.www.app.ManagerApp;

import com.clj.fastble.data.BleDevice;

import logging.AppLog;

import app.settings.OperateLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import printer.TicketPrinter;

public class BluetoothHelper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BluetoothHelper instance = null;
    private Context context;

    private BroadcastReceiver scanReceiver;
    /**
     * Set while a discovery runs; startScan refuses to start another until it is cleared by the
     * timeout, the finished broadcast or stopScan.
     */
    private boolean scanning = false;
    private boolean scanPending = false;
    /**
     * Lets unregisterScanReceiver run more than once without unregistering the same receiver
     * twice.
     */
    private boolean receiverRegistered = false;
    /**
     * Kept so stopScan can remove the pending timeout message (what 0) of the current scan.
     */
    private Handler scanHandler;

    /**
     * Returns null when the service lookup throws; every caller uses the adapter inside a try
     * block, so a null adapter ends in that caller's catch.
     */
    private BluetoothAdapter getAdapter2() {
        try {
            BluetoothManager manager = (BluetoothManager) ManagerApp.m().getSystemService(Context.BLUETOOTH_SERVICE);
            return manager.getAdapter();
        } catch (Throwable ex) {
            Log.d("BluetoothHelper", "" + ex.getMessage(), ex);
        }
        return null;
    }


    private BluetoothHelper(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
    }


    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static BluetoothHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BluetoothHelper.class) {
                if (instance == null) {
                    instance = new BluetoothHelper(context);
                }
            }
        }

        return instance;
    }

    //判断是否是蓝牙打印机
    public static boolean isPrinter(BluetoothDevice bluetoothDevice) {
        // The checks run in order: a matching service UUID gives true, a missing class gives
        // false, the class mask gives true, and finally a name containing "print" in any case
        // gives true. Example: a device named "XP-Printer" with no class and no matching UUID
        // returns false.
        BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();

        // 获取蓝牙的Service数组
        ParcelUuid[] parcelUuids = bluetoothDevice.getUuids();
        if (parcelUuids != null && parcelUuids.length > 0) {
            for (ParcelUuid parcelUuid : parcelUuids) {
                AppLog.i("uuid = " + parcelUuid);
                // 蓝牙打印的Service
                if ("00001101-0000-1000-8000-00805f9b34fb".equals(parcelUuid.toString().toLowerCase())) {
                    return true;
                }
            }
        }

        // Past the UUIDs, a device without a class is not treated as a printer, even if its name would match.
        if (bluetoothClass == null) {
            return false;
        }

        // 获取FULL_COD
        int FULL_COD = bluetoothClass.hashCode();
        AppLog.i("bluetoothDevice FULL COD: " + FULL_COD);
        // 按COD码判断是否为打印设备
        if ((FULL_COD & 0x00040680) == 0x00040680) {
            return true;
        }

        String deviceName = bluetoothDevice.getName();
        if (deviceName != null && deviceName.toLowerCase().contains("print")) {
            return true;
        }

        return false;
    }


    public void stopScan() {
        try {
            // The flag is cleared and the timeout message removed first, so the timeout cannot
            // later report a scan that was stopped.
            scanning = false;
            if (scanHandler != null) {
                scanHandler.removeMessages(0);
            }
            unregisterScanReceiver();
            getAdapter2().cancelDiscovery();
        } catch (Exception e) {
            OperateLogUtil.logDebugMessage("蓝牙关闭出错：" + e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    public ArrayList<BluetoothDevice> getBondedDevices2() {
        ArrayList<BluetoothDevice> devices = new ArrayList<>(32);
        try {
            Set<BluetoothDevice> bondedDevices = getAdapter2().getBondedDevices();
            // An empty bonded set yields an empty list.
            if (bondedDevices.size() > 0) {
                devices.addAll(bondedDevices);

                // The comparator only puts printers before non-printers. Collections.sort is
                // stable, so each group keeps the set's iteration order, and isPrinter runs once
                // per comparison.
                Collections.sort(devices, new Comparator<BluetoothDevice>() {
                    @Override
                    public int compare(BluetoothDevice o1, BluetoothDevice o2) {
                        boolean o1IsPrinter = isPrinter(o1);
                        boolean o2IsPrinter = isPrinter(o2);

                        if (o1IsPrinter && !o2IsPrinter) {
                            return -1;
                        }

                        if (!o1IsPrinter && o2IsPrinter) {
                            return 1;
                        }

                        return 0;
                    }
                });
            }
        } catch (Throwable ex) {
            OperateLogUtil.logDebugMessage("蓝牙获取绑定设备出错：" + ex.getMessage());
        }

        return devices;
    }

    public void startScan(int timeOut, final TicketPrinter printer) {
        try {
            final BluetoothAdapter adapter = getAdapter2();

            // A disabled adapter, or a second call during a scan, returns without calling any
            // printer callback.
            if (!adapter.isEnabled()) {
                return;
            }

            if (scanning) {
                return;
            }

            //如果没有传参进来超时时间，默认超时时间为6秒
            if (timeOut <= 0) {
                // The timeout is in seconds; 0 or a negative value becomes 6, which gives a 6000
                // ms delay below.
                timeOut = 6;
            }

            // Shared by the receiver and the timeout handler. Each ACTION_FOUND appends an entry,
            // so a device reported twice appears twice.
            final ArrayList<BleDevice> devices = new ArrayList<>();
            // Handler(Callback) binds to the calling thread's Looper, so startScan must run on a
            // thread that has one; otherwise the constructor throws and the outer catch logs it.
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Timeout path: the list is reported and the receiver unregistered, so a later
                    // finished broadcast is not delivered and the list is not reported twice.
                    try {
                        scanning = false;
                        printer.onScanFinished(devices);
                        unregisterScanReceiver();
                        adapter.cancelDiscovery();
                    } catch (Exception e) {
                        OperateLogUtil.logDebugMessage("蓝牙关闭（findLEAndClassic）出错：" + e.getMessage());
                    }

                    return false;
                }
            });

            scanHandler = handler;
            // timeOut seconds are turned into milliseconds, so 6 becomes 6000.
            handler.sendEmptyMessageDelayed(0, timeOut * 1000);

            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        final String action = intent.getAction();
                        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // The RSSI is 0 when the broadcast carries no signal strength.
                            final short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);

                            BleDevice bleDevice = new BleDevice(device);
                            bleDevice.setRssi(rssi);
                            devices.add(bleDevice);

                            printer.onDeviceFound(bleDevice);
                        } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                            Log.d("BluetoothHelper", "started");
                        } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                            Log.d("BluetoothHelper", "done");

                            //本次搜索完毕
                            scanning = false;
                            printer.onScanFinished(devices);
                            // Removes the pending timeout so onScanFinished is not called a second
                            // time.
                            handler.removeMessages(0);

                            unregisterScanReceiver();
                        }
                    } catch (Throwable ex) {
                        Log.d("BluetoothHelper", "" + ex.getMessage(), ex);
                    }
                }
            };

            //注册接收器
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // The receiver is registered before discovery starts, so the started and found
            // broadcasts are not missed.
            context.registerReceiver(scanReceiver, filter);
            receiverRegistered = true;

            // The scan counts as started even if startDiscovery fails below. That failure is only
            // logged, and the timeout still calls onScanFinished with an empty list.
            scanning = true;
            printer.onScanStarted(true);

            if (!adapter.startDiscovery()) {
                OperateLogUtil.logDebugMessage("蓝牙开始扫描失败 startScan");
            }
        } catch (Throwable ex) {
            OperateLogUtil.logDebugMessage("蓝牙扫描（startScan）出错：" + ex.getMessage());
        }
    }

    public void unregisterScanReceiver() {
        try {
            // The reference is dropped after unregistering, so a later call does nothing.
            if (scanReceiver != null && receiverRegistered) {
                context.unregisterReceiver(scanReceiver);
                receiverRegistered = false;
                scanReceiver = null;
            }
        } catch (Throwable ex) {
            android.util.Log.d("BluetoothHelper", "" + ex.getMessage(), ex);
        }
    }

}
