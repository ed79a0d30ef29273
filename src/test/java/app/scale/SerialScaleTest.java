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

import cn.valririo.www.app.AppConfig;

/** The serial scale reads a weighing frame from a stand-in device (a named pipe) and reports the weight. */
@RunWith(RobolectricTestRunner.class)
public class SerialScaleTest {

    // DEV-27
    @Test
    public void aFrameWithAMinusSignReportsANegativeWeight() throws Exception {
        File dir = Files.createTempDirectory("scale").toFile();
        File port = new File(dir, "ttyS1");
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());
        AppConfig.serialPortPath = port.getPath();

        byte[] frame = new byte[31];
        Arrays.fill(frame, (byte) ' ');
        frame[0] = 0x3D;
        System.arraycopy("000.100".getBytes(StandardCharsets.US_ASCII), 0, frame, 2, 7);
        frame[10] = '-';
        System.arraycopy("001.250".getBytes(StandardCharsets.US_ASCII), 0, frame, 11, 7);
        frame[23] = 'N';
        Thread device = new Thread(() -> {
            try (OutputStream out = new FileOutputStream(port)) {
                out.write(frame);
                out.flush();
                Thread.sleep(3000);
            } catch (Exception ignored) {
            }
        });
        device.start();

        BlockingQueue<BigDecimal[]> reports = new ArrayBlockingQueue<>(4);
        SerialScale scale = new SerialScale() {
            @Override
            protected void reportWeight(BigDecimal weight, BigDecimal tare, int status) {
                reports.add(new BigDecimal[]{weight, tare, BigDecimal.valueOf(status)});
            }
        };
        scale.start();
        BigDecimal[] report = reports.poll(5, TimeUnit.SECONDS);
        assertTrue(scale.tare());
        scale.close();
        device.interrupt();

        assertEquals(new BigDecimal("-1.250"), report[0]);
        assertEquals(new BigDecimal("0.100"), report[1]);
        assertEquals(BigDecimal.valueOf(2), report[2]);
    }
}
