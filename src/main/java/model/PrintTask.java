package model;

import action.PrintAction;
import app.print.PrintCallbacks;
import app.print.PrintTaskQueue;
import cn.valririo.www.hardware.printer.KitchenPrinter;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob;
import cn.valririo.www.hardware.printer.parser.ValririoPrintDocument;
import cn.valririo.www.hardware.printer.provider.KitchenPrintDataProvider;
import cn.valririo.www.hostclient.objects.print.KitchenPrintReceiptModel;

/** One print request: what it prints (action and model), where (the provider's printer) and whom to tell. */
public class PrintTask {
    private final PrintAction printAction;
    private final Object model;
    private final KitchenPrintDataProvider dataProvider;
    private String sourceDeviceId;
    /** True when the host prints it for a client device (sourceDeviceId). */
    private boolean hostTask;
    private PrintCallbacks.PrintFailedCallback printFailedCallBack;
    private PrintCallbacks.PrintSuccessCallback printSuccessCallBack;

    public PrintTask(PrintAction printAction, Object model, KitchenPrintDataProvider dataProvider) {
        this.printAction = printAction;
        this.model = model;
        this.dataProvider = dataProvider;
    }

    public PrintAction getPrintAction() {
        return printAction;
    }

    public Object getModel() {
        return model;
    }

    public KitchenPrintDataProvider getDataProvider() {
        return dataProvider;
    }

    public void setSourceDeviceId(String sourceDeviceId) {
        this.sourceDeviceId = sourceDeviceId;
    }

    public void setHostTask(boolean hostTask) {
        this.hostTask = hostTask;
    }

    public void setPrintFailedCallBack(PrintCallbacks.PrintFailedCallback printFailedCallBack) {
        this.printFailedCallBack = printFailedCallBack;
    }

    public PrintCallbacks.PrintFailedCallback getPrintFailedCallBack() {
        return printFailedCallBack;
    }

    public PrintCallbacks.PrintSuccessCallback getPrintSuccessCallBack() {
        return printSuccessCallBack;
    }

    public void setPrintSuccessCallBack(PrintCallbacks.PrintSuccessCallback printSuccessCallBack) {
        this.printSuccessCallBack = printSuccessCallBack;
    }

    /** A kitchen task opens no cash box. */
    public boolean hasCashBox() {
        return false;
    }

    public int getCashBoxId() {
        return 0;
    }

    /**
     * What a ticket printer prints of the task: a kitchen model rendered as the print core's kitchen ticket
     * (PrintTaskQueue.kitchenJob) at the kitchen printer's width; any other model gives no document.
     */
    public ValririoPrintDocument getDocument() {
        if (!(model instanceof KitchenPrintReceiptModel)) {
            return null;
        }
        KitchenTicketPrintJob job = PrintTaskQueue.kitchenJob((KitchenPrintReceiptModel) model, dataProvider.getPrinterUid());
        KitchenPrinter renderer = new KitchenPrinter(dataProvider.getPrinterUid());
        job.setMaxLineLen(renderer.getLineWidth());
        job.prepare();
        return new ValririoPrintDocument(job.toPrintStrings(renderer));
    }
}
