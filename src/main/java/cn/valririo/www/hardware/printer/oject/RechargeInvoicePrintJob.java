/*
 * Prints a centered title, two plain lines, a blank line, a centered scan prompt and a QR entry
 * for a recharge invoicing URL. The URL combines the API base address, the signed-in user's
 * account and the uid given to the constructor.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;

import java.util.ArrayList;
import java.util.List;

import res.StringRes;
import cn.valririo.www.app.AppState;
import api.ApiConfig;

/**
 * 带充值开票二维码的打印任务
 */
public class RechargeInvoicePrintJob extends PrintJob {
    private String title;

    private String firstLine;

    private String secondLine;

    /**
     * Sent as the uid parameter of the invoicing URL.
     */
    private long uid;


    public RechargeInvoicePrintJob(String title, String firstLine, String secondLine, long uid) {
        this.title = title;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.uid = uid;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter basePrinter) {
        // Sets the inherited printer fields first, because the centering helper and the line feeds
        // depend on them.
        printer = basePrinter;
        printUtil = new PrintUtil(printer);

        List<String> result = new ArrayList<>();
        result.addAll(printUtil.centerLines(title));
        result.add(firstLine + printer.LF);
        result.add(secondLine + printer.LF);
        result.add(" " + printer.LF);
        result.addAll(printUtil.centerLines(getResourceString(StringRes.scan_code_for_invoicing)));
        result.add("#QR{" + getRechargeUrl() + "}");

        return result;
    }

    public String getRechargeUrl() {
        return ApiConfig.baseUrl + "inv/recharge?account=" + AppState.sdkUser.getAccount() + "&uid=" + uid + "#/";
    }
}
