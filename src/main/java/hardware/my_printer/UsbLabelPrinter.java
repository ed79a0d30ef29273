/*
 * Prints label bitmaps over a UsbAdmin USB connection. connectUsb creates and opens the
 * connection, from initPrinter, paperFeed or the first sendImage. Each later bitmap goes through
 * reopenAndPrint, which closes and reopens the USB link before sending the image with
 * WeighingSettings.printOffsetDistance.
 */
package hardware.my_printer;

import android.graphics.Bitmap;

import app.weighing.WeighingSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.TscJob;

import com.ninzet.escsdk.UsbAdmin;

import java.io.InputStream;
import java.io.OutputStream;

import tsc.printer.AbstractTscPrinter;

/**
 * Singleton label printer driven through UsbAdmin. The readiness checks test whether usbAdmin
 * exists, which connectUsb leaves null when openUsb fails.
 */
public class UsbLabelPrinter extends AbstractTscPrinter {

    private static UsbLabelPrinter instance;
    /**
     * Public field, replaced by a new UsbAdmin on every connectUsb call.
     */
    public  UsbAdmin usbAdmin;

    private UsbLabelPrinter() {
    }

    public static synchronized AbstractPrinter getInstance() {
        logging.AppLog.i("InnerPrinter getInstance = 智崎标签机 ");
        if (instance == null) {
            instance = new UsbLabelPrinter();
        }
        return instance;
    }

    @Override
    public void closePrinter() {
        // Only closes the link; usbAdmin stays set, so the readiness checks still report true and
        // the next print reopens the link.
        if(usbAdmin!=null){
            usbAdmin.closeUsb();
        }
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
        return usbAdmin != null;
    }

    @Override
    protected boolean isConnected() {
        return usbAdmin != null;
    }

    @Override
    protected boolean isInitedOK() {
        return usbAdmin != null;
    }

    /**
     * 当打印机没连接时，先连接
     */
    private void connectAndPrint(Bitmap bitmap) {
        if (usbAdmin != null) {
            reopenAndPrint(bitmap);
        } else {
            connectUsb();
            if (usbAdmin != null) {
                reopenAndPrint(bitmap);
            }
        }
    }


    private void reopenAndPrint(Bitmap bitmap) {
        // Every image is preceded by closeUsb then openUsb; unlike in connectUsb, an exception
        // from openUsb here is not caught and leaves the method.
        usbAdmin.closeUsb();
        usbAdmin.openUsb();
        // The offset is read from WeighingSettings at print time, not stored here.
        usbAdmin.addModifyLeftAbsPrtBmpOG(bitmap,WeighingSettings.printOffsetDistance);
    }


    @Override
    public boolean initPrinter() {
        // Each call builds a new UsbAdmin and opens it, even when one already exists.
        connectUsb();
        logging.AppLog.logValue("chl  isInitedOK===", inited);
        return isInitedOK();
    }

    private void connectUsb() {
        // usbAdmin is assigned before openUsb and cleared again, with inited false, when opening
        // throws.
        usbAdmin = new UsbAdmin(ManagerApp.getContext());//创建一个UsbAdmin对象
        try {
            usbAdmin.openUsb();//连接设备
            inited = true;
        } catch (Exception e) {
            e.printStackTrace();
            usbAdmin = null;
            inited = false;
        }
    }

    @Override
    public boolean paperFeed() {
        if (usbAdmin == null) {
            connectUsb();
        }

        if (usbAdmin != null) {
            reopenAndPrint(getFeedBitmap());
        }
        // Returns true even when no connection could be made.
        return true;
    }

    @Override
    public boolean print(PrintJob job) throws Exception {
        return printJobAsImage((TscJob) job);
    }

    @Override
    protected boolean sendImage(Bitmap bitmap) {
        connectAndPrint(bitmap);
        // Always true, including when connectUsb failed and the bitmap was dropped.
        return true;
    }
}
