/*
 * Checks that ManagerApp.reload creates the serial scale chosen in the settings, and that a frame
 * read from its port arrives as a ScaleEvent on the bus. The port is a named pipe made with
 * mkfifo. A device thread writes one 31-byte frame into it and keeps the pipe open for three
 * seconds, while the test polls a queue filled by a bus subscriber. finally unregisters the
 * listener, closes the scale and stops the thread.
 */
package app.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.settings.AppSettings2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import static org.robolectric.Shadows.shadowOf;

/**
 * The serial scale the weighing settings name (type 18 on a port) is started when the settings are reloaded, reads a
 * weighing frame from a stand-in device (a named pipe) and reports the weight on the app's bus.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialScaleTest {

    @Test
    public void aFrameWithAMinusSignReportsANegativeWeight() throws Exception {
        File dir = Files.createTempDirectory("scale").toFile();
        File port = new File(dir, "ttyS1");
        // mkfifo must exit with 0, so the test needs that command on the machine running it.
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());

        // A 31-byte frame of spaces, with bytes set at positions 0, 2 to 8, 10, 11 to 17 and 23;
        // the minus at 10 and the digits at 11 are what the weight -1.250 comes from.
        byte[] frame = new byte[31];
        Arrays.fill(frame, (byte) ' ');
        frame[0] = 0x3D;
        System.arraycopy("000.100".getBytes(StandardCharsets.US_ASCII), 0, frame, 2, 7);
        frame[10] = '-';
        System.arraycopy("001.250".getBytes(StandardCharsets.US_ASCII), 0, frame, 11, 7);
        frame[23] = 'N';
        Thread device = new Thread(() -> {
            // Opening a FIFO for writing blocks until a reader opens it, so the thread waits here
            // until the scale opens the port.
            try (OutputStream out = new FileOutputStream(port)) {
                out.write(frame);
                out.flush();
                // The write end stays open for 3 s so the reader does not see end of file before
                // it has read the frame.
                Thread.sleep(3000);
            } catch (Exception ignored) {
            }
        });
        device.start();

        // Holds up to 4 weights; add throws if a fifth arrives before the test polls.
        BlockingQueue<BigDecimal> reports = new ArrayBlockingQueue<>(4);
        Object listener = new Object() {
            @Subscribe
            public void on(ScaleEvent event) {
                reports.add(event.getWeight());
            }
        };
        BusProvider.getInstance().register(listener);
        // what the weighing settings store for the picked scale, then the reload on leaving them
        AppSettings2.setScaleType(18);
        AppSettings2.setSerialScalePort(port.getPath());
        // The reload reads the scale type and port just set and starts the scale on that port.
        ManagerApp.getInstance().reload();
        try {
            BigDecimal weight = null;
            // Up to 200 polls of 25 ms, about 5 s, running the main looper between them in case
            // the event goes through it.
            for (int i = 0; i < 200 && weight == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                weight = reports.poll(25, TimeUnit.MILLISECONDS);
            }
            assertTrue(AppState.currentScale instanceof SerialScale);
            // BigDecimal equals also compares scale, so the weight must be -1.250 with exactly
            // three decimals.
            assertEquals(new BigDecimal("-1.250"), weight);
            assertTrue(AppState.currentScale.tare());
        } finally {
            BusProvider.getInstance().unregister(listener);
            // The scale is closed and cleared so the next test does not find it in AppState.
            if (AppState.currentScale != null) {
                AppState.currentScale.close();
                AppState.currentScale = null;
            }
            // Interrupting ends the thread's sleep, which closes the pipe's write end.
            device.interrupt();
        }
    }
}
