// Stand-in for the identification box's UHF RFID reader module SDK (no registry serves it; no reader is attached):
// the reader is the device file at its path; while it reads (inventory), each line read from the file is the data of
// one tag in the field and is handed to the listener.
package uhf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class UhfReader {
    public interface TagListener {
        void onTag(String data);
    }

    private final File device;
    private final TagListener listener;
    private boolean open;
    private Thread inventory;

    public UhfReader(String path, TagListener listener) {
        this.device = new File(path == null ? "" : path);
        this.listener = listener;
    }

    /** Connects to the reader; false when no reader is at the path. */
    public synchronized boolean open() {
        open = device.isFile() && device.canRead();
        return open;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized boolean isInventory() {
        return inventory != null;
    }

    public synchronized void startInventory() {
        if (!open || inventory != null) {
            return;
        }
        inventory = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(device), StandardCharsets.UTF_8))) {
                String line;
                while (!Thread.currentThread().isInterrupted() && (line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        listener.onTag(line.trim());
                    }
                }
            } catch (Exception e) {
                // the reader went away: the inventory ends
            }
        }, "uhf-inventory");
        inventory.setDaemon(true);
        inventory.start();
    }

    public synchronized void stopInventory() {
        if (inventory != null) {
            inventory.interrupt();
            inventory = null;
        }
    }

    public synchronized void close() {
        stopInventory();
        open = false;
    }
}
