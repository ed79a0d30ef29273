/*
 * Reads fixed-size text frames from a scale at 9600 baud. start opens the port, stores its streams
 * and submits readerTask to ThreadPool. readerTask copies each accepted 31-byte frame into buffer
 * and calls parseFrame, which reads tare, weight, sign and status from fixed offsets and calls
 * reportWeight. stopped and the volatile inputStream are shared with the reader and let close end
 * it.
 */
package app.scale;

import android.os.SystemClock;

import android_serialport_api.SerialPortInterface;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.electronic_scale.ElectronicScale;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import cn.valririo.www.app.AppConfig;
import logger.AppLogger;
import logging.AppLog;
import serial.ServerUrlProvider;
import thread.ThreadPool;

public class SerialScale extends ElectronicScale {
    protected SerialPortInterface serialPort;
    private ServerUrlProvider serialHelper;
    private BigDecimal weight;
    private ArrayList<Byte> buffer = new ArrayList<>(16);
    private volatile boolean stopped = false;
    private byte frameStart = 0x3D;
    private volatile InputStream inputStream;
    private OutputStream outputStream;
    private Runnable readerTask = new Runnable() {
        @Override
        public void run() {
            // The reader keeps the stream it started with and stops once the field points
            // elsewhere, so after close nulls it or a new start replaces it the old loop exits.
            final InputStream in = inputStream;
            while (!stopped && inputStream == in) {
                try {
                    if (in == null) {
                        return;
                    }
                    int size = in.available();
                    if (size > 0) {
                        byte[] buffer = new byte[size];
                        int bytesRead = in.read(buffer);
                        // A read must be exactly 31 bytes and begin with frameStart; shorter,
                        // longer or split reads are discarded whole, not stitched together.
                        if (bytesRead == 31 && buffer[0] == frameStart) {
                            for (int i = 0; i < bytesRead; ++i) {
                                SerialScale.this.buffer.add(buffer[i]);
                            }
                            parseFrame();
                        }
                    }

                    SystemClock.sleep(60);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    };
    private final byte[] tareCmd = new byte[]{0x54, 0x0D, 0x0A};
    private final byte[] zeroCmd = new byte[]{0x5A, 0x0D, 0x0A};

    @Override
    public boolean zero() {
        boolean result = false;
        if (serialPort != null && outputStream != null) {
            try {
                outputStream.write(zeroCmd);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void close() {
        // stopped is set before the streams close so the reader leaves its loop; nulling
        // inputStream also breaks its identity check.
        stopped = true;
        buffer.clear();
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }
        if (serialHelper != null) {
            serialHelper.close();
        }
    }

    @Override
    public boolean tare() {
        boolean result = false;
        // Needs both the port and the output stream; after close outputStream is null, so tare and
        // zero return false until start runs again.
        if (serialPort != null && outputStream != null) {
            try {
                outputStream.write(tareCmd);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void start() {
        AppLog.info("Acme电子秤");
        try {
            serialHelper = new ServerUrlProvider();
            serialPort = serialHelper.open(AppConfig.serialPortPath, 9600);
            // stopped is cleared before the reader is submitted, or it would exit at once; a
            // failed open sets it back to true.
            stopped = false;
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            ThreadPool.getInstance().execute(readerTask);
        } catch (Exception e) {
            e.printStackTrace();
            stopped = true;
            String content = ManagerApp.getContext().getString(R.string.scale_error) + e.toString();
            AppLogger.instance().error(content);
        }
    }

    @Override
    public int getScaleType() {
        return 7;
    }

    private void parseFrame() {
        byte[] tare = new byte[7];
        byte[] weights = new byte[7];
        for (int i = 0; i < 7; ++i) {
            // Tare text sits at bytes 2 to 8 and weight text at 11 to 17; byte 10 holds the
            // weight's sign and byte 23 the status, 2 when it equals 0x4E and otherwise 0. For
            // example weight bytes reading "001.250" give 1.250, negated when byte 10 is 0x2D;
            // tare is never negated.
            tare[i] = buffer.get(i + 2);
            weights[i] = buffer.get(i + 11);
        }

        String sTare = new String(tare);
        String sWeight = new String(weights);
        int status = 0;
        if (buffer.get(23) == 0x4E) {
            status = 2;
        }
        try {
            weight = new BigDecimal(sWeight);
            if (buffer.get(10) == 0x2D) { //负数
                weight = weight.negate();
            }

            BigDecimal tareWeight = new BigDecimal(sTare);
            reportWeight(weight, tareWeight, status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        buffer.clear();
    }

    @Override
    public boolean needsPort() {
        return true;
    }
}
