/*
 * Prints a ticket's receipt from a template. The job is built from products, ticket items, or a
 * web order's items. toPrintStrings chooses the cancel mode and the cancelled-item setting from
 * the ticket type, fetches the template content, and passes it to buildPrintLines. After that it
 * adds barcode lines, ad lines, and, for one device model, a trailing line feed. buildPrintLines
 * fills the template keys step by step and expands the product lines through appendProductLines.
 * It also fills totals, payments, and KDS codes, then splits the text into printer lines.
 * amountSum and discountSum are reset before the product lines are built, and the totals step
 * reads them afterwards.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.web_order.Item;
import app.db.ProductDao2;
import app.settings.AppSettings2;
import logging.AppLog;
import res.StringRes2;
import cn.valririo.www.app.AppConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 小票打印任务
 */
public class ReceiptPrintJob extends TicketPrintJobBase {
    /**
     * Stays true unless toPrintStrings reads the setting, which it does only for business type 6
     * and ticket types 0, 9, 10, or 14.
     */
    private boolean showCancelledItems = true;
    /**
     * Set afresh on each toPrintStrings call: true for ticket types 11, 14, and 15.
     */
    private boolean isCancelMode = false;
    /**
     * Only the web-order constructor sets this and daySeq. When they are null, their template keys
     * are left for the base class to fill.
     */
    private String checkoutDatetime;
    private String daySeq;


    public ReceiptPrintJob(Ticket ticket, List<Product> products, long sepTime) {
        super(ticket, products, sepTime);
        // Every constructor sets printType to 5.
        printType = 5;
    }

    public ReceiptPrintJob(Ticket ticket, List<Product> products) {
        this(ticket, products, 0);
    }

    /** A web order's receipt: its items, with the order's checkout time and day sequence. */
    public ReceiptPrintJob(Ticket ticket, List<Item> items, String checkoutDatetime, String daySeq) {
        super(ticket, toTicketItems(items), 0, true);
        printType = 5;
        this.checkoutDatetime = checkoutDatetime;
        this.daySeq = daySeq;
    }

    /** Each web order item as a ticket item: name, quantity, price, amount, remark and the product of its barcode. */
    private static List<SdkTicketItem> toTicketItems(List<Item> items) {
        List<SdkTicketItem> result = new ArrayList<>();
        // A null item list gives an empty item list rather than failing.
        if (items == null) {
            return result;
        }
        for (Item item : items) {
            SdkTicketItem ticketItem = new SdkTicketItem();
            ticketItem.setName(item.getProductName());
            ticketItem.setQuantity(item.getProductQuantity());
            ticketItem.setSellPrice(item.getProductPrice());
            ticketItem.setTotalAmount(item.getTotalAmount());
            ticketItem.setRemarks(item.getComment());
            SdkProduct product = StringUtil.isEmpty(item.getProductBarcode()) ? null : ProductDao2.getInstance().findByBarcode(item.getProductBarcode());
            // When the barcode is blank or no product matches it, an empty SdkProduct is used, so
            // later code always gets a non-null product.
            ticketItem.setSdkProduct(product == null ? new SdkProduct() : product);
            result.add(ticketItem);
        }
        return result;
    }

    /** An order not paid yet has no ticket number: its receipt shows the order's own, else its mark. */
    @Override
    protected String getTicketSn() {
        // Falls back step by step. First the ticket number from the base class. If that is empty,
        // the order number. If that is still empty, the ticket's mark number, when it is non-null.
        String no = StringUtil.isEmpty(super.getTicketSn()) ? ElectronicInvoiceUtil.getOrderNo(this, ticket) : super.getTicketSn();
        return StringUtil.isEmpty(no) && ticket.getMarkNO() != null ? ticket.getMarkNO() : no;
    }

    /** A web order's receipt shows the order's own checkout time and day sequence. */
    @Override
    protected String fillTicketFields(String tpl) {
        // Fills these keys before calling the base filling, so the base method sees them already
        // replaced.
        if (checkoutDatetime != null) {
            tpl = tpl.replace("#{时间}", checkoutDatetime);
        }
        if (daySeq != null) {
            tpl = tpl.replace("#{流水号}", daySeq);
        }
        return super.fillTicketFields(tpl);
    }

    public ArrayList<String> buildPrintLines(String printStr) {
        String tables = ElectronicInvoiceUtil.getTableNames(ticket.getSdkRestaurantTables(), "");
        String areaName = ElectronicInvoiceUtil.getAreaNames(ticket.getSdkRestaurantTables(), "");
        String areaCode = ElectronicInvoiceUtil.getAreaCodes(ticket.getSdkRestaurantTables(), "");
        // The fill order is: common fields, then ticket fields, then base fields, then the table
        // names, areas, and area codes.
        printStr = fillTableInfo(fillBaseFields(fillTicketFields(fillCommonFields(printStr))), tables, areaName, areaCode);
        String webOrderNo = ticket.getSdkTicket().getWebOrderNo();
        // The web order number is used when present. Otherwise the order number is worked out from
        // the ticket.
        printStr = ElectronicInvoiceUtil.fillOrderNo(this, ticket,
                StringUtil.isEmpty(webOrderNo) ? ElectronicInvoiceUtil.getOrderNo(this, ticket) : webOrderNo, printStr);


        StringBuilder productOrderContent = new StringBuilder(320);
        // Both sums are reset before the product lines are built, so the totals filled later cover
        // only this pass.
        amountSum = BigDecimal.ZERO;
        discountSum = BigDecimal.ZERO;
        appendProductLines(productOrderContent);

        // When cancelled items are hidden outside cancel mode and no product line remains, an
        // empty list is returned. toPrintStrings then prints nothing, not even the beep it queued.
        if (!this.isCancelMode && !this.showCancelledItems && productOrderContent.length() == 0) {
            return new ArrayList<>();
        }
        printStr = fillTableNo(productOrderContent.toString(), printStr);


        AppLog.i("FFFFFF printStr = " + printStr);
        printStr = fillPendingOrderNo(normalizeContent(ElectronicInvoiceUtil.replaceCustomerTags(this, ticket.getSdkTicket().getSdkCustomer(), printStr, !isAdvancedMode)),
                ticket.getPendingOrderNo());
        printStr = ElectronicInvoiceUtil.fillTicketTemplate(ticket, printStr);
        // The receipt template's own keys: the titles, the totals of the lines above and the payments.
        boolean sale = ticket.getSdkTicket().getReversed() == 0 && ticket.getSdkTicket().getRefund() == 0;
        printStr = ElectronicInvoiceUtil.removePlaceholder(this, printStr.replace("#{销售单据标题}", sale ? getResourceString(StringRes2.sale_receipt_title) : "")
                .replace("#{退货反结账单据标题}", sale ? "" : getResourceString(StringRes2.return_reverse_receipt_title)), "#{票据状态}");
        // The amount passed to the totals step is amountSum plus discountSum.
        printStr = ElectronicInvoiceUtil.replaceTotalTags(this, ticket, totalQuantity(), discountSum, amountSum.add(discountSum), printStr);
        printStr = ElectronicInvoiceUtil.replacePaymentTags(this, ticket, printStr, true);

        if (useTicketItems) {
            printStr = KdsCodeHelper.replaceKdsPlaceholderByItems(printStr, ticket, sdkTicketItems, getSplitMode());
        } else {
            printStr = KdsCodeHelper.replaceKdsPlaceholderByProducts(printStr, ticket, products, getSplitMode());
        }

        if (printStr.contains("#{制作暗码}")) {
            printStr = replaceMakeCode(printStr);
        }

        // split drops trailing empty strings. A sentinel last line keeps any blank lines before
        // it, and it is removed below. For example, "a\n\n" plus the sentinel splits into "a", "",
        // "", and the sentinel, and removing the last entry leaves three lines.
        printStr += "\n" + "GSKDL";

        ArrayList<String> printStrings = new ArrayList<>();
        String[] lines = printStr.split("\\n");
        for (String ls : lines) {
            if (ls != null) {
                printStrings.add(ls + printer.LF);
            }
        }

        // 去掉最后一行
        printStrings.remove(printStrings.size() - 1);

        return printStrings;
    }


    /** The count of the receipt's products (or ticket items). */
    private BigDecimal totalQuantity() {
        BigDecimal count = BigDecimal.ZERO;
        if (products != null && !products.isEmpty()) {
            for (Product p : products) {
                // Products take priority over ticket items. A null quantity counts as zero.
                count = count.add(p.getQty() == null ? BigDecimal.ZERO : p.getQty());
            }
        } else if (sdkTicketItems != null) {
            for (SdkTicketItem item : sdkTicketItems) {
                count = count.add(item.getQuantity() == null ? BigDecimal.ZERO : item.getQuantity());
            }
        }
        return count;
    }

    /**
     * Writes into the given builder. The returned list is not filled here.
     */
    public ArrayList<String> appendProductLines(StringBuilder contenSb) {
        ArrayList<String> printStrings = new ArrayList<>();

        if (products != null && products.size() > 0) {
            AppLog.i("DDDDDDD products != null && products.size() > 0");
            Map<String, List<Product>> map = groupProducts(products);
            for (String groupName : map.keySet()) {
                List<Product> ps = map.get(groupName);

                // A group heading is written only when the group name is non-empty and there is
                // more than one group.
                if (StringUtil.isNotNullOrEmpty(groupName) && map.size() > 1) {
                    contenSb.append(getResourceString(StringRes2.car_id, groupName)).append(printer.LF);
                }

                for (Product p : ps) {
                    // In cancel mode every line depends only on includeItemsOnCancel. Outside
                    // cancel mode, products flagged 5 are skipped only when cancelled items are
                    // hidden.
                    if (isCancelMode) {
                        // 取消模式下由 includeItemsOnCancel 决定是否打印
                        if (!includeItemsOnCancel) {
                            continue;
                        }
                    } else if (!showCancelledItems && p.getFlag().intValue() == 5) {
                        // 不显示已取消项时跳过标记为 5 的商品
                        continue;
                    }

                    appendProduct(contenSb, p);

                    // 打印改单前的商品数量
                    if (ticketType == 12) {
                        if (p.getOldQty() != null) {
                            contenSb.append(printer.LF);
                            contenSb.append("改单前数量:");
                            contenSb.append(NumberUtil2.formatDecimal(p.getOldQty()));
                            contenSb.append(printer.LF);
                        }

                    }
                }
            }
        } else if (sdkTicketItems != null && sdkTicketItems.size() > 0) {
            AppLog.i("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");

            Map<String, List<SdkTicketItem>> map = groupTicketItems(sdkTicketItems);
            for (String groupName : map.keySet()) {
                List<SdkTicketItem> sdkTicketItems1 = map.get(groupName);

                if (StringUtil.isNotNullOrEmpty(groupName) && map.size() > 1) {
                    contenSb.append(getResourceString(StringRes2.car_id, groupName)).append(printer.LF);
                }

                for (SdkTicketItem iSdkTicketItem : sdkTicketItems1) {
                    printProductItem(contenSb, iSdkTicketItem);
                }
            }
        }

        return printStrings;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        AppLog.i("XXXXXXX maxLineLen = " + maxLineLen);

        switch (ticketType) {
            case 11:
            case 14:
            case 15:
                // Ticket types 11, 14, and 15 turn on cancel mode. All other types turn it off, so
                // a reused job does not keep an old mode.
                isCancelMode = true;
                break;
            default:
                isCancelMode = false;
                break;
        }

        ArrayList<String> printStrings = new ArrayList<>();

        if (AppConfig.printBeep) {
            printStrings.add(printer.BEEP);
        }

        if (AppConfig.businessType == 6
                && (ticketType == 0 || ticketType == 9 || ticketType == 10 || ticketType == 14)) {
            showCancelledItems = AppSettings2.isPrintCancelledItems();
        }

        String sn = getTicketSn();

        // The advanced mode flag must reach printUtil before the template is filled.
        printUtil.setAdvancedMode(isAdvancedMode);


        String content = ElectronicInvoiceUtil.getTemplateContent(ticket, sn);
        content = normalizeContent(content);


        ArrayList<String> printLines = buildPrintLines(content);

        if (printLines.size() == 0) {
            return printLines;
        }

        printStrings.addAll(printLines);

        appendBarcodeLines(printStrings);

        appendAdLines(printStrings);

        // The device model is matched without regard to case.
        if (AppConfig.deviceModel.equalsIgnoreCase("JR2")) {
            // JR2 打印结束后增加换行
            printStrings.add(printer.LF);
        }

        return printStrings;
    }

    public ReceiptPrintJob(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long sepTime, boolean isAdvancedMode) {
        super(ticket, sdkTicketItems, sepTime, isAdvancedMode);
        printType = 5;
    }
}
