/*
 * Drives a serial scale that answers in hex frames: start opens the port at 115200 baud, launches
 * ReadThread and writes startFrame, and close writes stopFrame, interrupts the reader and closes
 * the helper. ReadThread polls the input stream, turns each chunk into uppercase hex with
 * bytesToHex and passes it to onDataReceived. onDataReceived cuts out the weight field, converts
 * it with hexToInt and calls reportWeight. serialPort, set by start, is shared by the reader and
 * the command methods.
 */
package app.scale;

import android.os.SystemClock;

import android_serialport_api.SerialPortInterface;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.electronic_scale.ElectronicScale;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

import cn.valririo.www.app.AppConfig;
import logger.AppLogger;
import logging.AppLog;
import serial.ServerUrlProvider;

/**
 * 惠民电子秤
 */
public class HuiminScale extends ElectronicScale {
    /**
     * Hex text of the four bytes that open every command frame below, matched against the
     * bytesToHex output of each read.
     */
    private String responseHeader = "02070203";
    protected SerialPortInterface serialPort;
    private ServerUrlProvider portHelper;
    private ReadThread readThread;

    /**
     * 获取重量
     */
    public static byte[] startFrame = new byte[]{0x02, 0x07, 0x02, 0x03, 0x02, 0x00, 0x06};
    /**
     * 停止获取
     */
    public static byte[] stopFrame = new byte[]{0x02, 0x07, 0x02, 0x03, 0x03, 0x00, 0x07};
    /**
     * 去皮
     */
    public static byte[] tareFrame = new byte[]{0x02, 0x07, 0x02, 0x03, 0x05, 0x00, 0x01};
    public static byte[] zeroFrame = new byte[]{0x02, 0x07, 0x02, 0x03, 0x09, 0x00, 0x0D};
    public static byte[] unitFrame = new byte[]{0x02, 0x07, 0x02, 0x03, 0x07, 0x00, 0x03};
    public static byte[] highResFrame = new byte[]{0x02, 0x07, 0x02, 0x03, 0x08, 0x00, 0x0C};
    public static byte[] lowResFrame = new byte[]{0x02, 0x07, 0x02, 0x03, 0x0C, 0x00, 0x08};
    public static byte[] precisionFrame = new byte[]{0x02, 0x07, 0x02, 0x03, 0x0D, 0x00, 0x09};

    /**
     * True once tareFrame is written, with no wait for a reply; false with no open port or a
     * failed write.
     */
    @Override
    public boolean tare() {
        if (serialPort != null) {
            try {
                serialPort.getOutputStream().write(tareFrame);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * stopFrame goes out while the port is still open, then the reader stops and the helper
     * closes; serialPort keeps its reference afterwards.
     */
    @Override
    public void close() {
        if (serialPort != null) {
            try {
                serialPort.getOutputStream().write(stopFrame);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (readThread != null) {
            readThread.interrupt();
        }
        if (portHelper != null) {
            portHelper.close();
        }
    }

    @Override
    public void start() {
        AppLog.info("惠民电子秤");
        try {
            portHelper = new ServerUrlProvider();
            serialPort = portHelper.open(AppConfig.serialPortPath, 115_200);
            // ReadThread is running before startFrame is written; a failure anywhere in this block
            // is only logged, and fields set before it stay set.
            readThread = new ReadThread();
            readThread.start();
            serialPort.getOutputStream().write(startFrame);
        } catch (Exception e) {
            e.printStackTrace();
            String content = ManagerApp.getContext().getString(R.string.scale_error) + e.toString();
            AppLogger.instance().error(content);
        }
    }

    /**
     * Two uppercase digits per byte: 0xFF & drops the sign and a lone digit gets a leading 0, so
     * 0x0A gives "0A" and -1 gives "FF".
     */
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

    @Override
    public int getScaleType() {
        return 1;
    }

    public OutputStream getOutputStream() {
        if (serialPort != null && serialPort.getOutputStream() != null) {
            return serialPort.getOutputStream();
        }
        return null;
    }

    /**
     * 处理秤返回的数据
     */
    public void onDataReceived(String data) {
        // Each read is parsed on its own, so a chunk lacking the header, or whose weight bytes
        // arrive in a later read, is dropped.
        if (data.contains(responseHeader)) {
            // Drops everything up to and including the 8 hex chars of the header, which are 4 bytes.
            String endStr = data.substring(data.indexOf(responseHeader) + responseHeader.length(), data.length());
            AppLog.info("huiminscal....endStr...." + endStr.toString());
            // Example: endStr "CA04001E06" (length 10) gives weightStr "001E", chars 4 to 7, which
            // is 30; the two bytes after the header and the last byte are left out. The raw value
            // is reported unscaled, with no tare and status 0.
            if (endStr.startsWith("CA") && endStr.length() > 6) {
                String weightStr = endStr.substring(4, endStr.length() - 2);
                AppLog.info("huiminscal....weightStr....." + weightStr);
                int weight = hexToInt(weightStr);
                AppLog.info("huiminscal....weight....." + weight);
                BigDecimal weightBigDecimal;
                try {
                    weightBigDecimal = new BigDecimal(weight);
                } catch (Exception e) {
                    weightBigDecimal = BigDecimal.valueOf(0.0);
                }
                AppLog.debug("huiminscal....onWeightGot...." + weightBigDecimal);
                reportWeight(weightBigDecimal, null, 0);
            }
        }
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Ends on close's interrupt, a null port or the first IOException. SystemClock.sleep
            // keeps a pending interrupt, so the next check sees it.
            while (!isInterrupted()) {
                try {
                    if (serialPort != null) {
                        int size = serialPort.getInputStream().available();
                        if (size > 0) {
                            byte[] buffer = new byte[size];
                            serialPort.getInputStream().read(buffer);
                            String data = bytesToHex(buffer);
                            AppLog.info("huiminscal..data=" + data);
                            onDataReceived(data);
                        }
                    } else {
                        return;
                    }
                    SystemClock.sleep(60);
                } catch (IOException e) {
                    AppLogger.instance().error("惠民电子秤读取失败：" + e);
                    break;
                }
            }
        }
    }

    /**
     * Most significant digit first: "1E" gives 1*16+14 = 30; an empty string gives 0, and more
     * than eight digits wrap in int arithmetic.
     */
    public static int hexToInt(String hex) {
        int value = 0;
        for (int i = 0; i < hex.length(); i++) {
            char c = hex.charAt(i);
            int c_int = hexDigitValue(c);
            value = value * 16 + c_int;
        }
        return value;
    }

    public static int hexDigitValue(char c) {
        // Only uppercase A to F map to 10 to 15, matching bytesToHex; anything else is read as an
        // offset from '0'.
        if (c >= 'A' && c <= 'F') {
            return c + 10 - 'A';
        }
        return c - '0';
    }

    @Override
    public boolean needsPort() {
        return true;
    }
}
