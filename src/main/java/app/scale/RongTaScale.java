/*
 * Reads a serial scale at 19200 baud: start opens the port, keeps its streams, starts ReaderThread
 * and writes clearCmd. ReaderThread polls every 50 ms and passes each chunk, as uppercase hex from
 * bytesToHex, to parseWeightFrame. parseWeightFrame checks prefix, digits and unit byte,
 * suppresses long runs of one weight and calls reportWeight. tare and zero write fixed commands to
 * serialPort, and close stops the reader through halt and interrupt before closing the helper.
 */
package app.scale;

import android.os.SystemClock;

import android_serialport_api.SerialPortInterface;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.electronic_scale.ElectronicScale;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

import cn.valririo.www.app.AppConfig;
import logger.AppLogger;
import logging.AppLog;
import serial.ServerUrlProvider;

/**
 * 容大电子秤
 */
public class RongTaScale extends ElectronicScale {
    protected SerialPortInterface serialPort;
    private ServerUrlProvider serialHelper;
    private ReaderThread readThread;
    private OutputStream outputStream;
    private InputStream inputStream;

    public final byte[] tareCmd = new byte[]{0x02, 0x54, 0x03, 0x0D};
    public final byte[] zeroCmd = new byte[]{0x02, 0x5A, 0x03, 0x0D};
    public final byte[] clearCmd = new byte[]{0x02, 0x43, 0x03, 0x0D};

    private BigDecimal lastWeight = BigDecimal.ZERO;
    /**
     * Counts consecutive frames equal to lastWeight; reset to 0 whenever the weight changes.
     */
    private float stableCount = 0;

    public static final String bytesToHex(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * True once zeroCmd is written; false with no open port or a failed write. tare below works
     * the same way.
     */
    @Override
    public boolean zero() {
        if (serialPort != null) {
            try {
                serialPort.getOutputStream().write(zeroCmd);

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void close() {
        // halt and interrupt each end the read loop at its next check; nulling serialPort makes
        // tare and zero return false.
        if (readThread != null) {
            readThread.halt();
            readThread.interrupt();
        }
        serialPort = null;
        if (serialHelper != null) {
            serialHelper.close();
        }
    }

    @Override
    public boolean tare() {
        if (serialPort != null) {
            try {
                serialPort.getOutputStream().write(tareCmd);

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void start() {
        AppLog.info("容大电子秤");
        try {
            serialHelper = new ServerUrlProvider();
            serialPort = serialHelper.open(AppConfig.serialPortPath, 19_200);
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();
            readThread = new ReaderThread();
            readThread.start();
            if (outputStream != null) {
                outputStream.write(clearCmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String content = ManagerApp.getContext().getString(R.string.scale_error) + e.toString();
            AppLogger.instance().error(content);
        }
    }

    /**
     * 处理秤的返回数据，后去重量
     */
    public void parseWeightFrame(String frame) {
        // A frame must begin with hex 0230 and be longer than 18 hex chars, i.e. nine bytes.
        if (!frame.startsWith("0230") || frame.length() <= 18) {
            return;
        }
        String weightTxt = frame.substring(4, 14);
        // Keeps the second hex char of each of the five weight bytes, their low nibble: bytes 31
        // 32 30 35 30 give "12050". Any byte that is not an ASCII digit makes isNumeric fail.
        String weightLine = weightTxt.substring(1, 2)
                + weightTxt.substring(3, 4)
                + weightTxt.substring(5, 6)
                + weightTxt.substring(7, 8)
                + weightTxt.substring(9, 10);
        if (!StringUtil.isNumeric(weightLine)) {
            return;
        }

        String unitTxt = frame.substring(14, 16);
        if (!"4B".equals(unitTxt)) {
            AppLog.info("RongTaScale....单位错误....." + unitTxt);
            return;
        }

        BigDecimal weight = new BigDecimal(weightLine).divide(NumberUtil2.divisor);

        //相同重量连续出现超过四次后不再上报
        if (lastWeight.compareTo(weight) == 0) {
            stableCount += 1;
        } else {
            stableCount = 0;
            lastWeight = weight;
        }

        if (stableCount >= 4) {
            return;
        }

        //去重后上报
        if (frame.length() >= 35) {
            String tareTxt = frame.substring(26, 36);
            String tareLine = tareTxt.substring(1, 2)
                    + tareTxt.substring(3, 4)
                    + tareTxt.substring(5, 6)
                    + tareTxt.substring(7, 8)
                    + tareTxt.substring(9, 10);
            BigDecimal tare = new BigDecimal(tareLine).divide(NumberUtil2.divisor);
            int status = tare.signum() == 0 ? 0 : 2;
            reportWeight(weight, tare, status);
        } else {
            reportWeight(weight, null, 0);
        }
    }

    private class ReaderThread extends Thread {
        public boolean running;

        @Override
        public void run() {
            super.run();
            // Runs while running is true and no interrupt is pending; Thread.interrupted clears
            // the flag as it checks it.
            while (running && !Thread.interrupted()) {
                try {
                    if (inputStream == null) {
                        return;
                    }
                    int size = inputStream.available();
                    if (size > 0) {
                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);
                        RongTaScale.this.parseWeightFrame(bytesToHex(buffer));
                    }
                    SystemClock.sleep(50);
                } catch (IOException e) {
                    AppLogger.instance().error("容大电子秤读取失败：" + e);
                    break;
                }
            }
        }

        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }

        public void halt() {
            running = false;
        }
    }

    @Override
    public int getScaleType() {
        return 7;
    }

    @Override
    public boolean needsPort() {
        return true;
    }
}
