/*
 * Prints receipt labels for either a local ticket or a web order by handing the work to another
 * print job. prepare loads AppConfig.receiptLabelTemplate and sets the label size, falling back to
 * 40 by 30 when no template text is found. Each toPrintStrings call builds a new delegate: a
 * ReceiptPrintJob without a template, or a LabelTemplateJob with one. It then prepares that
 * delegate and returns its strings.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import java.util.List;

import cn.valririo.www.app.AppConfig;

public class ReceiptLabelJobAgent extends FatherLabelJob {
    /**
     * Forwarded only to LabelTemplateJob delegates; it stays 0 unless set.
     */
    private int receiptStatus = 0;
    private Ticket ticket;
    private List<Item> sdkSocketOrderItems;
    private List<Product> products;
    private boolean isWebOrder;
    String template = null;
    private ProductOrderAndItems productOrderAndItems;
    /**
     * Passed unchanged to LabelTemplateJob; ReceiptPrintJob does not receive it.
     */
    private long index;

    /**
     * Local-ticket form: isWebOrder is false, so the product list is used and the web order fields
     * stay null.
     */
    public ReceiptLabelJobAgent(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        this.isWebOrder = false;
        this.index = index;
    }

    private PrintJob getPrintJob() {
        PrintJob printJob;
        if (TextUtils.isEmpty(template)) {
            if (isWebOrder) {
                // A missing order datetime or day sequence becomes an empty string rather than
                // null.
                String checkoutDatetime = productOrderAndItems.getDatetime()!=null ?DateUtil.formatDateTime(productOrderAndItems.getDatetime()):"";
                printJob = new ReceiptPrintJob(ticket, sdkSocketOrderItems, checkoutDatetime
                        ,productOrderAndItems.getDaySeq()!=null?productOrderAndItems.getDaySeq():"");
            } else {
                printJob = new ReceiptPrintJob(ticket, products);
            }
        } else {
            if (isWebOrder) {
                LabelTemplateJob labelTemplateJob = new LabelTemplateJob(ticket, sdkSocketOrderItems, productOrderAndItems, index);
                printJob = labelTemplateJob;
            } else {
                LabelTemplateJob labelTemplateJob = new LabelTemplateJob(ticket, products, index);
                printJob = labelTemplateJob;
            }
            ((LabelTemplateJob) printJob).setReceiptStatus(receiptStatus);
        }
        // Every delegate gets setHaveToTrace(true) and then prepare() before it is returned.
        printJob.setHaveToTrace(true);
        printJob.prepare();
        return printJob;
    }

    @Override
    public void prepare() {
        // The JSON template is taken for spec type 10000 and the plain template otherwise.
        // printType is set to 1 only for non-empty JSON.
        if (AppConfig.receiptLabelTemplate != null) {
            //模板
            if (AppConfig.receiptLabelTemplate.getSpecType() == 10000) {
                // 直接提取json模板
                template = AppConfig.receiptLabelTemplate.getTemplateJson();
                if (!StringUtil.isEmpty(template)) {
                    printType = 1;
                }
            } else {
                // 普通模板
                template = AppConfig.receiptLabelTemplate.getTemplate();
            }
            template = TextUtil.normalize(template);
        }
        // An empty template, whether absent or blank, also selects the ReceiptPrintJob path in
        // getPrintJob.
        if (TextUtils.isEmpty(template)) {
            labelWidth = 40;
            labelHeight = 30;
        } else {
            int[] tempLabelSize = LabelSizeUtil.getLabelSize(AppConfig.receiptLabelTemplate);
            labelWidth = tempLabelSize[0];
            labelHeight = tempLabelSize[1];
        }
    }

    /**
     * Without a prior prepare, template is null and the plain receipt job is used.
     */
    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        return getPrintJob().toPrintStrings(printer);
    }


    /**
     * Web-order form: isWebOrder is true, so items and productOrderAndItems are used and products
     * stays null.
     */
    public ReceiptLabelJobAgent(Ticket ticket, List<Item> sdkSocketOrderItems, ProductOrderAndItems productOrderAndItems,long index) {
        this.ticket = ticket;
        this.sdkSocketOrderItems = sdkSocketOrderItems;
        this.isWebOrder = true;
        this.productOrderAndItems = productOrderAndItems;
        this.index=index;
    }

    public int getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }
}
