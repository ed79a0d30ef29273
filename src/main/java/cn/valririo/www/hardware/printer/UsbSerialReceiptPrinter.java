/*
 * Drives a receipt printer attached through a USB-to-serial adapter, sending print data through
 * the first interface of a given UsbDevice. initPrinter opens the device, claims interface 0 and
 * sends two control requests with bounded retries. Only after that does it create the output
 * stream and set the inited flag that hasPrinter, isConnected and isInitedOK all report.
 * Base-class printing code gets that stream through getPrinterOutputStream, and the inner stream
 * finds and caches a bulk OUT endpoint, then sends data in chunks with a limit on consecutive
 * failures. closePrinter releases the stream, interface and connection and clears the flag;
 * initPrinter calls it first, so each attempt starts from a fresh connection.
 */
package cn.valririo.www.hardware.printer;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import config.AppConfig2;
import res.ResIds;
import usb.UsbDeviceProvider;
import printing.PrinterManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * USB转串口小票打印机
 */
public class UsbSerialReceiptPrinter extends BasePrinter implements UsbDeviceProvider {
    /**
     * Handle returned by openDevice, null while closed; the inner stream's transfers use it
     * directly, so it must be set before any write.
     */
    private UsbDeviceConnection connection;
    private UsbManager usbManager = null;
    private UsbDevice device;
    private UsbOutputStream outputStream;
    /**
     * Timeout in milliseconds passed to every chunked bulk transfer.
     */
    private final int timeoutMs = 4000;
    /**
     * Set only at the end of a successful initPrinter and cleared by closePrinter; all three state
     * queries return it.
     */
    private boolean inited = false;
    /**
     * Resolved once when the class loads, from the shared application context, so that context
     * must already be set before this class is first used.
     */
    public static final String NAME = AppConfig2.context.getString(ResIds.printer_name_usb_serial_receipt);

    public UsbSerialReceiptPrinter(Context context, UsbDevice usbDevice) {
        connectType = 2;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        device = usbDevice;
        // Read once at construction, so an existing instance keeps the paper width it was created
        // with.
        lineWidth = PrinterConfig.getPaperWidth();
    }

    @Override
    public void closePrinter() {
        // The stream is closed first, and an IOException is only logged, so the connection below
        // is still released.
        try {
            if (outputStream != null)
                outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (connection != null) {
            // Interface 0 is the one claimed by initPrinter and findOutEndpoint, so it is the one
            // released here.
            if (device.getInterfaceCount() > 0)
                connection.releaseInterface(device.getInterface(0));
            connection.close();
            // Setting the handle to null lets a repeated closePrinter call skip the release and
            // close.
            connection = null;
        }
        inited = false;
    }

    @Override
    public boolean initPrinter() {
        if (!hasDevice())
            return false;
        PrinterManager.logger.d("XXXXX initPrinter start");
        // Drops any earlier connection and resets inited, so any failure below leaves the printer
        // reported as not ready.
        closePrinter();
        connection = usbManager.openDevice(device);
        if (connection == null)
            return false;

        PrinterManager.logger.d("XXXXX initPrinter start 111");
        if (device.getInterfaceCount() == 0) {
            closePrinter();
            return false;
        }
        UsbInterface usbInterface = device.getInterface(0);
        // Passing true forces the claim even if a kernel driver holds the interface; if the claim
        // fails, the new connection is closed again.
        if (!connection.claimInterface(usbInterface, true)) {
            closePrinter();
            return false;
        }

        // 最多重试 10 次控制传输，直到设备返回 0
        int i = 10;
        // This loop exits only by returning. It moves to the second stage when the first request
        // answers 0, and fails once i counts down to 0 after ten other answers. Example: three
        // answers of -1 and then a 0 leave i at 7 when the second stage starts.
        while (true) {
            if ((i <= 0) || (connection.controlTransfer(33, 34, 0, 0, null, 0, 200) == 0)) {
                if (i <= 0) {
                    closePrinter();
                    return false;
                }
                // Seven-byte payload, matching the length of 7 passed to the second control
                // request below; that request answers the count it sent (a negative one failed).
                byte[] lineCoding = new byte[]{-128, 37, 0, 0, 0, 0, 8};
                int j = 10;
                while (true) {
                    // Unlike the first request, which needs exactly 0, this one accepts any
                    // non-negative answer, and it too is tried at most ten times.
                    if ((j <= 0) || (connection.controlTransfer(33, 32, 0, 0, lineCoding, 7, 200) >= 0)) {
                        if (j <= 0) {
                            closePrinter();
                            return false;
                        }
                        PrinterManager.logger.d("XXXXX initPrinter start 444");
                        // Created only after both requests succeed, so getPrinterOutputStream
                        // returns null until the first successful initialisation.
                        outputStream = new UsbOutputStream();
                        inited = true;
                        PrinterManager.logger.d("XXXXX initPrinter end");
                        return true;
                    }
                    j -= 1;
                }
            }
            i -= 1;
        }
    }

    @Override
    protected void cutPaper() {
        try {
            // The global half-cut setting chooses between the two inherited cut commands.
            if (AppConfig2.halfCutEnabled) {
                outputStream.write(CUT_HALF_RECEIPT_CMD);
            } else {
                outputStream.write(CUT_RECEIPT_CMD);
            }
        } catch (IOException e) {
            // A failed cut is only logged, so the caller is not told about it.
            e.printStackTrace();
        }
    }

    public UsbDevice getDevice() {
        return device;
    }

    public boolean hasDevice() {
        return device != null;
    }

    @Override
    protected InputStream getPrinterInputStream() {
        return null;
    }

    @Override
    protected OutputStream getPrinterOutputStream() {
        return outputStream;
    }

    @Override
    public boolean hasPrinter() {
        return inited;
    }

    @Override
    public UsbDevice getUsbDevice() {
        return device;
    }

    @Override
    public boolean isConnected() {
        return inited;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isInitedOK() {
        return inited;
    }

    class UsbOutputStream extends OutputStream {
        /**
         * Stored after the first successful search and cleared after a failed transfer, so the
         * next loop pass searches again.
         */
        UsbEndpoint cachedEndpoint = null;
        private UsbOutputStream( ) {
        }

        /**
         * On a cache miss it claims interface 0 again, then returns the first bulk-type (type 2)
         * endpoint pointing OUT, or null if there is none.
         */
        private UsbEndpoint findOutEndpoint() {
            if (cachedEndpoint != null)
                return cachedEndpoint;
            if (device.getInterfaceCount() == 0)
                return null;
            UsbInterface usbInterface = device.getInterface(0);
            if (!connection.claimInterface(usbInterface, true)) {
                return null;
            }
            UsbEndpoint endpoint;
            for (int i = 0; ; i++) {
                if (i >= usbInterface.getEndpointCount()) {
                    return null;
                }
                endpoint = usbInterface.getEndpoint(i);
                if ((endpoint.getType() == 2) && (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)) {
                    cachedEndpoint = endpoint;
                    return cachedEndpoint;
                }
            }
        }

        @Override
        public void write(byte[] data) throws IOException {
            PrinterManager.logger.d("XXXXX PrintEscByUsb2Serial write byte[]");
            // Null or empty arrays are ignored rather than rejected.
            if ((data == null) || (data.length == 0))
                return;
            write(data, 0, data.length);
        }

        @Override
        public void write(byte[] data, int offset, int count) throws IOException {
            PrinterManager.logger.d("XXXXX PrintEscByUsb2Serial write byte[] count, offset=" + offset + ", count=" + count);
            if ((data == null) || (data.length == 0) || (count <= 0))
                return;
            // Rejects ranges that run past the array end; for a 10-byte array, offset 6 and count
            // 5 give 11, which is over 10, so it throws.
            if ((data.length < offset) || (data.length < count) || (data.length < offset + count))
                throw new IOException("打印长度出错");

            int i = 0; // 已经发送的数据长度
            int writeFailCount = 0; // 连续失败计数器（避免无限循环卡死）
            int maxRetry = 3; // 最大允许连续失败次数

            // Each pass sends the remaining count - i bytes starting at offset + i, so a partial
            // transfer resumes where it stopped. For example, with count 100 and a first return of
            // 64, the second send is 36 bytes from offset + 64.
            while (i < count) {
                // 1. 每次循环获取输出端点
                UsbEndpoint outEndpoint = findOutEndpoint();
                // A missing endpoint counts toward the same limit as failed transfers, so the
                // third consecutive miss throws.
                if (outEndpoint == null) {
                    writeFailCount++;
                    if (writeFailCount >= maxRetry) {
                        throw new IOException("无法获取串口输出端点");
                    }
                    // 短暂休眠，等待端点就绪
                    SystemClock.sleep(50);
                    continue;
                }

                // 2. 发送当前剩余数据
                int bytesWritten = UsbTransferUtil.bulkTransfer(connection, outEndpoint, data, offset + i, count - i, timeoutMs);

                if (bytesWritten < 0) {
                    // 发送失败，计入失败次数后重试
                    writeFailCount++;
                    PrinterManager.logger.d("串口分段发送失败，当前已失败次数: " + writeFailCount);
                    // 清除缓存端点，下次重新获取
                    cachedEndpoint = null;
                    SystemClock.sleep(50);

                    if (writeFailCount >= maxRetry) {
                         throw new IOException("USB转串口发送失败，最终返回结果: " + bytesWritten);
                    }
                } else if (bytesWritten == 0) {
                    // 未发送任何数据，计入失败次数
                    writeFailCount++;
                    if (writeFailCount >= maxRetry) {
                         throw new IOException("USB串口传输挂起通道异常返回0");
                    }
                } else {
                    // 3. 发送成功，累加进度并重置失败计数
                    i += bytesWritten;
                    // Only consecutive failures count: any successful chunk resets the counter, so
                    // a long send can get past many scattered failures.
                    writeFailCount = 0;
                    PrinterManager.logger.d("串口分段发送成功，当前进度: " + i + "/" + count);
                }
            }
        }

        @Override
        public void write(int b) throws IOException {

        }
    }
}
