/*
 * Network kitchen or KDS printer whose address, display name and device type are read from app
 * configuration by an index. Non-KDS jobs go through the base class printing path. KDS jobs write
 * the first rendered string as GB18030 text, then read a fixed 14-byte reply and treat only
 * "receiveSuccess" as delivered, reporting status 1 or 4 and closing the printer afterward.
 * initPrinter attempts a connection only when the configured IP is non-empty and valid, and the
 * connection checks all report the inherited connected flag.
 */
package cn.valririo.www.hardware.printer;

import android.os.SystemClock;

import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.mo.LocalUserPrinter;

import config.AppConfig2;
import printing.PrinterManager;
import res.StringRes;
import tools.ErrorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class KitchenPrinter extends BasePrinter {
    private String name;
    private int deviceType;
    public static final String KITCHEN_NAME = AppConfig2.context.getString(StringRes.printer_name_kitchen);
    public static final String ALL_KITCHEN_NAME = AppConfig2.context.getString(StringRes.kichen_all);

    /**
     * Index 0 is the all-kitchen printer, 1 to 3 the numbered kitchens, 10000 the default user
     * printer, and any other value is matched against the uid of the local user printers. With no
     * match, name stays the generic kitchen name, device type stays 0 and printerIp is not
     * assigned here.
     */
    public KitchenPrinter(long index) {
        super(3);
        this.name = KITCHEN_NAME;
        this.deviceType = 0;
        this.index = index;
        if (index == 0) {
            this.printerIp = AppConfig2.kitchenIp;
            this.name = ALL_KITCHEN_NAME;
            this.deviceType = AppConfig2.kitchenType;
        } else if (index == 1) {
            this.printerIp = AppConfig2.kitchen1Ip;
            this.name = KITCHEN_NAME + "1";
            this.deviceType = AppConfig2.kitchen1Type;
        } else if (index == 2) {
            this.printerIp = AppConfig2.kitchen2Ip;
            this.name = KITCHEN_NAME + "2";
            this.deviceType = AppConfig2.kitchen2Type;
        } else if (index == 3) {
            this.printerIp = AppConfig2.kitchen3Ip;
            this.name = KITCHEN_NAME + "3";
            this.deviceType = AppConfig2.kitchen3Type;
        } else if (index == 10000) {
            this.printerIp = AppConfig2.defaultUserPrinter.getIp();
            this.name = AppConfig2.defaultUserPrinter.getUserPrinter().getName();
            this.deviceType = AppConfig2.defaultUserPrinter.getDeviceType();
        } else {
            Iterator<LocalUserPrinter> it = AppConfig2.localUserPrinters.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                LocalUserPrinter printer = it.next();
                if (printer.getUserPrinter().getUid() == index) {
                    this.name = printer.getUserPrinter().getName();
                    this.printerIp = printer.getIp();
                    this.deviceType = printer.getDeviceType();
                    break;
                }
            }
        }
        PrinterManager.logger.d("DDDDD PrintKitchenByNet " + index + " printerIpStr = " + this.printerIp);
    }

    @Override
    public boolean initPrinter() {
        if (!this.printerIp.equals("") && ErrorUtil.isValidAddress(this.printerIp)) {
            connectByIp(this.printerIp);
        }
        // The delay runs and true is returned even when no connection was attempted, so callers
        // must check isConnected for the real outcome.
        SystemClock.sleep(INIT_DELAY_TIME);
        return true;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getShowName() {
        return getName();
    }

    @Override
    protected boolean doPrint(PrintJob job) throws Exception {
        // Only KDS jobs use the request and reply exchange below; everything else goes through the
        // base implementation.
        if (!job.getIsKdsJob()) {
            return super.doPrint(job);
        }
        OutputStream out = getPrinterOutputStream();
        if (out == null) {
            throw new IOException("KDS\u6253\u5370>> \u65e0\u6cd5\u8fde\u63a5KDS\uff0c\u8f93\u51fa\u6d41=null");
        }
        PrinterManager.logger.d("KitchenOrder write");
        long uid = job.getUid();
        List<String> printStrings = job.toPrintStrings(this);
        // Only the first rendered string is sent; any further strings in the list are not written
        // for KDS.
        String kitchenString = printStrings.get(0);
        out.write(kitchenString.getBytes("GB18030"));
        out.write(LF_CMD);
        out.flush();
        boolean isConnect = false;
        try {
            InputStream in = getPrinterInputStream();
            // Sized to the expected reply, "receiveSuccess" being exactly 14 bytes; the loop below
            // keeps reading until the buffer is full or the stream ends.
            byte[] deviceMsg = new byte[14];
            int read = in.read(deviceMsg);
            while (read > -1 && read < deviceMsg.length) {
                int n = in.read(deviceMsg, read, deviceMsg.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            PrinterManager.logger.d("PrintKitchenByNet read = " + read);
            // A short reply leaves zero bytes at the end of the buffer, so the string never equals
            // the success text and is reported with status 4.
            if (read > -1) {
                String printResult = new String(deviceMsg);
                PrinterManager.logger.d("PrintKitchenByNet result = " + printResult);
                if (printResult.equals("receiveSuccess")) {
                    isConnect = true;
                    sendPrinterStatus(1);
                } else {
                    isConnect = false;
                    sendPrinterStatus(4);
                }
                PrinterManager.logger.logBusiness("KDS\u6253\u5370>>" + kitchenString + ",\u6253\u5370\u7ed3\u679c\uff1a" + printResult);
            } else {
                sendPrinterStatus(4);
                PrinterManager.logger.logBusiness("KDS\u6253\u5370>>uid:" + uid + ",\u6253\u5370\u7ed3\u679c\uff1a\u5931\u8d25read=-1");
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendPrinterStatus(4);
            PrinterManager.logger.logBusiness("KDS\u6253\u5370>>uid:" + uid + ",\u6253\u5370\u7ed3\u679c\uff1aException " + e.getMessage());
        }
        PrinterManager.logger.d("isConnect = " + isConnect);
        closePrinter();
        PrinterManager.logger.d("KitchenOrder write end");
        return isConnect;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = super.equals(obj);
        if (ret) {
            KitchenPrinter other = (KitchenPrinter) obj;
            String otherIp = other.printerIp;
            // Besides the base equality, two kitchen printers match only with the same index and
            // equal IP, and a null IP on the other side never matches.
            return otherIp != null && other.index == this.index && otherIp.equals(this.printerIp);
        }
        return ret;
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public boolean isInitedOK() {
        return this.connected;
    }

    @Override
    public boolean hasPrinter() {
        return this.connected;
    }
}
