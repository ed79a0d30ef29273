/*
 * Prints a ticket whose whole text is read from a stored file. The result holds one string, the
 * file content, or is empty when the storage root path or the content is null.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import logging.AppLog;
import app.settings.StoragePaths;

import java.util.ArrayList;
import java.util.List;

/**
 * 工行订单打印
 */

public class IcbcTicketPrintJob extends PrintJob {

    private String fileName;

    public IcbcTicketPrintJob(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        List<String> result = new ArrayList<>(1);
        String icbcRootPath = StoragePaths.getRootPath();
        if (icbcRootPath != null) {
            // The path is built by plain concatenation, so any separator must already end the root
            // path or begin fileName.
            String filePath = icbcRootPath + fileName;
            String ticketContent = StoragePaths.readFile(filePath);
            AppLog.logWithTag("chl", "icbc ticket==" + ticketContent);
            if (ticketContent != null) {
                result.add(ticketContent);
            }
        }

        return result;
    }
}
