// Stand-in for the BLE library FastBle (com.clj.fastble.BleManager), which no registry serves. The
// app calls it through the shrunk member names kept below (AppConfig2.bleManager.v(), w(), z(), c(),
// A(), F(), e(), x(), y(), a(), j()). No device is attached: it goes over the platform's GATT API as
// FastBle does (connect to an address the adapter knows, discover the services, set the MTU, write in
// packets), so a connect works against whatever device the platform reports at that address and
// fails through the callback otherwise (no adapter, Bluetooth off, a bad address, no services, no
// answer within the connect time). What each device was written is kept (getWrittenBytes).
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import o9.b_2;
import o9.d_2;
import o9.j_2;
import q9.a_2;

public class BleManager {
    /** FastBle's default packet size of a split write. */
    private static final int SPLIT_WRITE_NUM = 20;

    private static final BleManager INSTANCE = new BleManager();

    /** A device being connected or connected: its gatt and the callbacks registered for it. */
    private static final class Link {
        final BleDevice device;
        final b_2 connectCallback;
        BluetoothGatt gatt;
        boolean connected;
        d_2 mtuCallback;
        final Map<String, j_2> writeCallbacks = new ConcurrentHashMap<>();

        Link(BleDevice device, b_2 connectCallback) {
            this.device = device;
            this.connectCallback = connectCallback;
        }
    }

    private Context context;
    private long connectOverTime = 10000;
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final Map<String, ByteArrayOutputStream> written = new ConcurrentHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    /** isSupportBle: the device has Bluetooth LE. */
    public boolean v() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** isBlueEnable: there is an adapter and Bluetooth is on. */
    public boolean w() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** setConnectOverTime: how long a connect may take before it fails (ms). */
    public BleManager z(long time) {
        if (time > 0) {
            connectOverTime = time;
        }
        return this;
    }

    /** connect(mac, callback): connects to the device at the address and discovers its services. */
    public BluetoothGatt c(String mac, b_2 callback) {
        // A malformed address throws here, as the platform's getRemoteDevice does.
        BleDevice device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        if (!w()) {
            callback.a(device, new a_2(a_2.ERROR_CODE_OTHER, "Bluetooth not enabled"));
            return null;
        }
        Link link = new Link(device, callback);
        links.put(mac, link);
        callback.d();
        BluetoothGatt gatt = device.getDevice().connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            fail(link, new a_2(a_2.ERROR_CODE_GATT, "GATT connect failed"));
            return null;
        }
        link.gatt = gatt;
        // No answer within the connect time: the connect fails.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (links.get(mac) == link && !link.connected) {
                gatt.close();
                fail(link, new a_2(a_2.ERROR_CODE_TIMEOUT, "connect timeout"));
            }
        }, connectOverTime);
        return gatt;
    }

    /** setMtu(device, mtu, callback). */
    public void A(BleDevice device, int mtu, d_2 callback) {
        Link link = links.get(device.getMac());
        if (link == null || !link.connected) {
            callback.f(new a_2(a_2.ERROR_CODE_OTHER, "device not connected"));
            return;
        }
        link.mtuCallback = callback;
        if (!link.gatt.requestMtu(mtu)) {
            link.mtuCallback = null;
            callback.f(new a_2(a_2.ERROR_CODE_GATT, "requestMtu failed"));
        }
    }

    /**
     * write(device, service uuid, characteristic uuid, data, split, sendNextWhenLastSuccess, interval, callback):
     * writes the data to the characteristic in packets (of 20 bytes when split), one every interval ms, on a
     * thread of its own; the callback is told after each packet, or of the first failure.
     */
    public void F(BleDevice device, String serviceUuid, String writeUuid, byte[] data, boolean split,
                  boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, j_2 callback) {
        Link link = links.get(device.getMac());
        BluetoothGattCharacteristic characteristic = null;
        if (link != null && link.connected) {
            BluetoothGattService service = link.gatt.getService(UUID.fromString(serviceUuid));
            characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(writeUuid));
        }
        if (characteristic == null || data == null || data.length == 0) {
            callback.e(new a_2(a_2.ERROR_CODE_OTHER, characteristic == null ? "characteristic not found" : "data is empty"));
            return;
        }
        link.writeCallbacks.put(writeUuid, callback);
        final BluetoothGattCharacteristic target = characteristic;
        int size = split ? SPLIT_WRITE_NUM : data.length;
        int total = (data.length + size - 1) / size;
        int writeType = (target.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        Thread writer = new Thread(() -> {
            for (int i = 0; i < total; i++) {
                try {
                    Thread.sleep(intervalBetweenTwoPackage);
                } catch (InterruptedException e) {
                    return;
                }
                j_2 current = link.writeCallbacks.get(writeUuid);
                if (current == null) {
                    return;
                }
                byte[] packet = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
                if (!link.connected || link.gatt.writeCharacteristic(target, packet, writeType) != BluetoothGatt.GATT_SUCCESS) {
                    current.e(new a_2(a_2.ERROR_CODE_GATT, "write failed at packet " + (i + 1) + " of " + total));
                    return;
                }
                ByteArrayOutputStream out = written.computeIfAbsent(device.getMac(), k -> new ByteArrayOutputStream());
                synchronized (out) {
                    out.write(packet, 0, packet.length);
                }
                current.f(i + 1, total, packet);
            }
        }, "ble-write");
        writer.setDaemon(true);
        writer.start();
    }

    /** disconnect(device). */
    public void e(BleDevice device) {
        Link link = links.get(device.getMac());
        if (link != null && link.gatt != null) {
            link.gatt.disconnect();
        }
    }

    /** removeWriteCallback(device, characteristic uuid). */
    public void y(BleDevice device, String writeUuid) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link != null) {
            link.writeCallbacks.remove(writeUuid);
        }
    }

    /** removeMtuChangedCallback(device). */
    public void x(BleDevice device) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link != null) {
            link.mtuCallback = null;
        }
    }

    /** removeConnectGattCallback(device): the device is forgotten. */
    public void a(BleDevice device) {
        if (device != null) {
            links.remove(device.getMac());
        }
    }

    /** clearCharacterCallback(device): drops every write callback of the device. */
    public void j(BleDevice device) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link != null) {
            link.writeCallbacks.clear();
        }
    }

    /** The bytes written to the device at the address so far. */
    public byte[] getWrittenBytes(String mac) {
        ByteArrayOutputStream out = written.get(mac);
        if (out == null) {
            return new byte[0];
        }
        synchronized (out) {
            return out.toByteArray();
        }
    }

    private void fail(Link link, a_2 exception) {
        links.remove(link.device.getMac(), link);
        link.connectCallback.a(link.device, exception);
    }

    private Link linkOf(BluetoothGatt gatt) {
        Link link = links.get(gatt.getDevice().getAddress());
        return link != null && (link.gatt == null || link.gatt == gatt) ? link : null;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Link link = linkOf(gatt);
            if (link == null) {
                return;
            }
            link.gatt = gatt;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    gatt.close();
                    fail(link, new a_2(a_2.ERROR_CODE_GATT, "GATT discover services failed"));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected = link.connected;
                link.connected = false;
                links.remove(link.device.getMac(), link);
                if (wasConnected) {
                    link.connectCallback.c(true, link.device, gatt, status);
                } else {
                    gatt.close();
                    link.connectCallback.a(link.device, new a_2(a_2.ERROR_CODE_GATT, "GATT connect failed, status " + status));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Link link = linkOf(gatt);
            if (link == null || link.connected) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                link.connected = true;
                link.connectCallback.b(link.device, gatt, status);
            } else {
                gatt.close();
                fail(link, new a_2(a_2.ERROR_CODE_GATT, "GATT discover services failed, status " + status));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Link link = linkOf(gatt);
            d_2 callback = link == null ? null : link.mtuCallback;
            if (callback == null) {
                return;
            }
            link.mtuCallback = null;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.e(mtu);
            } else {
                callback.f(new a_2(a_2.ERROR_CODE_GATT, "MTU change failed, status " + status));
            }
        }
    };
}
