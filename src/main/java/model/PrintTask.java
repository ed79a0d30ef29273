package model;

import action.PrintAction;
import app.print.PrintCallbacks;
import cn.valririo.www.hardware.printer.provider.KitchenPrintDataProvider;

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
}
