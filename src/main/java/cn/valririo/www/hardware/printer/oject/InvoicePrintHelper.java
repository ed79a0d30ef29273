/*
 * Builds the electronic invoice section of a receipt as a list of lines between two dividers,
 * using the calling job's PrintUtil. The job must already have its printUtil set, as in a job's
 * own rendering. Rows hold the invoice number, issue time, items, total and, when given, the
 * payment text.
 */
package cn.valririo.www.hardware.printer.oject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkTicketItem;

/** The e-invoice part of a receipt (Taiwan or MiRle invoice): number, date, items, total and payment. */
public class InvoicePrintHelper {

    public static List<String> buildInvoiceLines(PrintJob job, TicketExt ext, BigDecimal totalAmount,
                                                 List<SdkTicketItem> items, String payText, int ticketType) {
        List<String> lines = new ArrayList<>();
        // The Taiwan invoice number wins when it is non-empty; otherwise the MiRle number is used,
        // and a null one prints blank.
        String invoiceNo = ext.getTwInvoiceNo() != null && !ext.getTwInvoiceNo().isEmpty() ? ext.getTwInvoiceNo() : ext.getMiRleInvoiceNo();
        lines.add(job.printUtil.getDividerLine());
        lines.addAll(job.printUtil.titleLines("電子發票證明聯"));
        lines.addAll(job.printUtil.leftRightLines("發票號碼", invoiceNo == null ? "" : invoiceNo));
        lines.addAll(job.printUtil.leftRightLines("開立時間", DateUtil.getDateTimeStr()));
        if (items != null) {
            for (SdkTicketItem item : items) {
                // Each item is its name, " x" and its quantity on the left ("Tea x2"), with the
                // item's total amount on the right.
                lines.addAll(job.printUtil.leftRightLines(
                        (item.getName() == null ? "" : item.getName()) + " x" + NumberUtil2.formatNumber(item.getQuantity()),
                        NumberUtil2.formatAmount(item.getTotalAmount())));
            }
        }
        lines.addAll(job.printUtil.leftRightLines("總計", NumberUtil2.formatAmount(totalAmount)));
        // The payment row appears only for non-empty text.
        if (payText != null && !payText.isEmpty()) {
            lines.addAll(job.printUtil.leftRightLines("付款方式", payText));
        }
        lines.add(job.printUtil.getDividerLine());
        return lines;
    }
}
