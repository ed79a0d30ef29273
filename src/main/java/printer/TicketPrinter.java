package printer;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/** Told what a Bluetooth printer scan finds (the printer settings screen). */
public interface TicketPrinter {
    void onScanStarted(boolean started);

    void onDeviceFound(BleDevice device);

    void onScanFinished(List<BleDevice> devices);
}
