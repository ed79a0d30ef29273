package cn.valririo.www.valririo_pos_android_new.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.mo.BleDeviceExt;
import printing.PrinterManager;

/** Keeps the jobs handed to the printer manager. */
public final class RecordingPrinters extends PrinterManager {
    public final List<PrintJob> jobs = Collections.synchronizedList(new ArrayList<>());

    @Override
    public int addJob(PrintJob job) {
        jobs.add(job);
        return 1;
    }

    @Override
    public List<SupportPrintType> getSupportPrintTypes(AbstractPrinter printer, long targetUid, int usageModel) {
        return new ArrayList<>();
    }

    @Override
    public List<SupportPrintType> getJobSupportPrintTypes(int jobType, int printerType, int usageModel, long targetUid) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<String> getReceiptFooterLines(PrintUtil util, boolean haveAddress) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<String> getCompanyLines(PrintUtil util) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<BleDeviceExt> queryBleDevices(long targetUid, boolean isV3) {
        return new ArrayList<>();
    }

    @Override
    public void saveBleDevice(BleDeviceExt device) {
    }

    @Override
    public int getPrinterCopies(long targetUid) {
        return 1;
    }

    @Override
    public String convertText(String type) {
        return type;
    }
}
