// Stand-in for the OnePlus scale SDK (OnePlusOneAndroidSDK.ScalesOS.ScalesSDK): the scale is a
// device file; each line read from it is "net,tare" in kg and is passed to the listener, and the
// commands are written to it as text lines (TARE, EXITTARE, ZERO).
package OnePlusOneAndroidSDK.ScalesOS;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ScalesSDK {
    public interface WeightChangedListener {
        void onWeightChanged(WeightInfo weightInfo);
    }

    private static ScalesSDK instance;

    private WeightChangedListener listener;
    private File device;
    private Thread reader;

    public static synchronized ScalesSDK getInstance(Context context, WeightChangedListener listener) {
        if (instance == null) {
            instance = new ScalesSDK();
        }
        instance.listener = listener;
        return instance;
    }

    public synchronized boolean Open(File file) {
        if (reader != null) {
            return true;
        }
        if (file == null || !file.canRead()) {
            return false;
        }
        device = file;
        reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.US_ASCII))) {
                String line;
                while (!Thread.currentThread().isInterrupted() && (line = in.readLine()) != null) {
                    String[] parts = line.trim().split(",");
                    if (parts.length == 2 && listener != null) {
                        listener.onWeightChanged(new WeightInfo(parts[0].trim(), parts[1].trim()));
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    public synchronized void Close() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        device = null;
    }

    public void Tare() {
        send("TARE");
    }

    public void ExitTare() {
        send("EXITTARE");
    }

    public void Zero() {
        send("ZERO");
    }

    private synchronized void send(String command) {
        if (device == null || !device.canWrite()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(device, true)) {
            out.write((command + "\n").getBytes(StandardCharsets.US_ASCII));
        } catch (IOException ignored) {
        }
    }
}
