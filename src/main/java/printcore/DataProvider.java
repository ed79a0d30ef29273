/*
 * The print core reaches app storage through the implementation held in
 * PrinterManager.dataProvider. It finds, saves and updates printer records, stores print status
 * records, and queries and saves cloud printers and printer jobs. It also returns template JSON by
 * template type and printer size, and it is told when jobs start, progress, finish or are
 * cancelled, when the printer count changes and when printers are released.
 */
package printcore;

import android.hardware.usb.UsbDevice;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.PrintStatusRecord;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.mo.SdkPrinterJob;

import java.util.ArrayList;
import java.util.List;

import printrecord.PrintRecordInfo;
import printrecord.PrinterRecord;
import tasks.TaskQueue;

/** What the print core reads from and writes to the app's storage (installed by PrinterConfigManager). */
public interface DataProvider {
    TaskQueue getTaskQueue();

    String getUsbDeviceKey(UsbDevice usbDevice);

    void onPrintRecordCanceled(PrinterRecord printerRecord, PrintRecordInfo info, String cancelMsg);

    void onPrintersReleased();

    void onPrintRecordFinished(PrinterRecord printerRecord, PrintRecordInfo info);

    /**
     * Called as a job advances, with the current index out of totalCount and a status message.
     */
    void onJobProgress(PrintJob printJob, AbstractPrinter printer, int currentIndex, int totalCount, String message);

    void onJobStarted(PrintJob printJob, AbstractPrinter printer);

    boolean updatePrinterRecord(PrinterRecord printerRecord);

    boolean savePrinterRecord(PrinterRecord printerRecord);

    void onPrinterCountChanged(int printerSize);

    PrinterRecord findPrinterRecord(String type);

    void savePrintStatusRecord(PrintStatusRecord record);

    String getTemplateJson(int templateType, int printerSize);

    List<String> getExtraSerialPorts();

    ArrayList<SdkCloudPrinter> queryCloudPrinters(String selection, String[] selectionArgs);

    void saveCloudPrinter(SdkCloudPrinter sdkCloudPrinter);

    List<SdkPrinterJob> queryPrinterJobs(String selection, String[] selectionArgs);

    void savePrinterJob(SdkPrinterJob job);

    void clearPrinterJobs();

    void deletePrinterJob(SdkPrinterJob job);
}
