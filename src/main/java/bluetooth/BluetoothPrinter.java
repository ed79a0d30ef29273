package bluetooth;

/** A printer reached over Bluetooth, by its MAC address. */
public interface BluetoothPrinter {
    String getMac();

    /** Prints a test page; disposable: disconnect afterwards. */
    boolean test(boolean disposable);
}
