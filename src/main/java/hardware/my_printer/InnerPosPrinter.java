/*
 * Prints bitmaps on a thermal POS printer by packing each image into a monochrome raster and
 * writing it, framed by init, alignment, size, print and cut commands, to the stream of a
 * ThermalPrinter channel. The channel is fetched lazily by getThermalPrinter from initPrinter,
 * paperFeed or the first sendImage, and every readiness check tests it. sendImage reports success
 * from the rasterSent flag that printRaster leaves behind.
 */
package hardware.my_printer;

import android.graphics.Bitmap;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.ThermalPrinter;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.TscJob;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tsc.printer.AbstractTscPrinter;

/**
 * 写入指定的POS打印机需要这么进行
 */
public class InnerPosPrinter extends AbstractTscPrinter {

    private static InnerPosPrinter instance;
    /**
     * Null until getThermalPrinter returns a printer; once set, nothing in this class clears it.
     */
    private ThermalPrinter channel;
    /**
     * Result of the latest printRaster write: true after a flushed write, false after an
     * IOException.
     */
    private boolean rasterSent;

    private InnerPosPrinter() {
    }

    public static AbstractPrinter getInstance() {
        logging.AppLog.i("InnerPrinter getInstance = "+instance);
        if (instance == null) {
            instance = new InnerPosPrinter();
        }
        return instance;
    }

    @Override
    public void closePrinter() {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    protected InputStream getPrinterInputStream() {
        return null;
    }

    @Override
    protected OutputStream getPrinterOutputStream() {
        return null;
    }

    @Override
    protected boolean hasPrinter() {
        return channel != null;
    }

    @Override
    protected boolean isConnected() {
        return channel != null;
    }

    @Override
    protected boolean isInitedOK() {
        return channel != null;
    }

    /**
     * 当打印机没连接时，先连接
     */
    private void ensureConnectedAndPrint(Bitmap bitmap) {
        if (channel != null) {
            printRaster(bitmap);
        } else {
            // If getThermalPrinter returns null, the bitmap is dropped and sendImage reports false.
            channel  = getThermalPrinter();
            if (channel != null) {
                printRaster(bitmap);
            }
        }
    }

    @Override
    public boolean initPrinter() {
        if(channel == null) {
            channel  = getThermalPrinter();
            // inited is set on any attempt made while channel is null, even when getThermalPrinter
            // returns null; the result still comes from isInitedOK, so it is false in that case.
            inited = true;
        }
        logging.AppLog.logValue("chl  isInitedOK===", inited);
        return isInitedOK();
    }

    @Override
    public boolean paperFeed() {
        if (channel == null) {
            channel  = getThermalPrinter();
        }
       if(channel!=null){
           // Returns true once a channel exists, whatever the outcome of the write.
           printRaster(getFeedBitmap());
           return true;
       }
        return false;
    }

    @Override
    public boolean print(PrintJob job) throws Exception {
        return printJobAsImage((TscJob) job);
    }

    @Override
    protected boolean sendImage(Bitmap bitmap) {
        ensureConnectedAndPrint(bitmap);
        // Returns true only when a channel was obtained and the raster was written.
        return channel != null && rasterSent;
    }


    final byte[] initCmd = new byte[]{0x1b, 0x40}; // 初始化
    final byte[] bitmapHeaderCmd = new byte[]{0x1d, 0x2a, 0x00, 0x00}; // 位图魔法头
    final byte[] printBitmapCmd = new byte[]{0x1d, 0x2f, 0x00}; // 打印图片
    final byte[] alignRightCmd = new byte[]{0x1B, 0x61, 0x02}; // 右对齐
    /**
     * 打印单色点阵
     * 最多打印：480w * 256h
     *
     * @param bm 图片
     */
    protected void printRaster(Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();

        // Sizes are rounded up to whole bytes and capped at 60 across and 32 down (480 by 256
        // dots); a 100x50 bitmap gives 13 and 7 bytes, a 104x56 area and a 728-byte buffer.
        int widthBytes = (w + 7) / 8;
        widthBytes = widthBytes > 60 ? 60 : widthBytes;
        int heightBytes = (h + 7) / 8;
        heightBytes = heightBytes > 32 ? 32 : heightBytes;

        int width = widthBytes * 8;
        int height = heightBytes * 8;

        byte[] mapBytes = new byte[width * height / 8];

        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                // Only pixels exactly equal to opaque black set a bit; any other colour stays
                // blank.
                if (bm.getPixel(x, y) == 0xFF000000) {//黒の場合
                    if (x < width && y < height) {//範囲外のデータは捨てる
                        int p = 1 << (7 - (int) (y % 8));
                        // mapBytesに格納
                        int index = x * height / 8 + y / 8;
                        mapBytes[index] |= p;
                    } else {
                        // A black pixel outside the capped area ends the scan of that row.
                        break;
                    }
                }
            }
        }
        // The write order is init, alignment, the sized header, the raster, the print command,
        // then the cut. Write failures are logged and recorded in rasterSent for sendImage.
        try {
            OutputStream printerOutputStream = channel.getPrinterOutputStream();
            printerOutputStream.write(initCmd);
            printerOutputStream.write(alignRightCmd);
            // These two bytes are overwritten on each call with the column and row byte counts,
            // e.g. 13 and 7 for the 100x50 bitmap.
            bitmapHeaderCmd[2] = (byte) (width / 8);
            bitmapHeaderCmd[3] = (byte) (height / 8);
            printerOutputStream.write(bitmapHeaderCmd);
            printerOutputStream.write(mapBytes);
            printerOutputStream.write(printBitmapCmd);
            printerOutputStream.write(CUT_LOCATION_CMD);
            printerOutputStream.flush();
            rasterSent = true;
        } catch (IOException e) {
            rasterSent = false;
            e.printStackTrace();
        }
    }
}
