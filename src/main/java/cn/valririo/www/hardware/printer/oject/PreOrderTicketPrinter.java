/*
 * Builds the print lines for a pre-order bill from a ticket and its products. toPrintStrings fixes
 * the call order. It gets a receipt context and returns null without one, then loads the advanced
 * or built-in template, which sets isAdvancedMode before PrintUtil is told about it. It resets the
 * amount fields, runs the template through table, extra-field and placeholder replacement, then
 * fills ticket tags and the payment QR tag. buildPrintStrings replaces the remaining tags, renders
 * products and totals, splits the text into printer lines after an optional refund header, and
 * appends an order contact block.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import app.settings.AppSettings2;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintJobBuilder;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.ReceiptPrintContext;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import res.StringRes2;
import logging.AppLog;
import cn.valririo.www.app.AppConfig;
import action.PrintAction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PreOrderTicketPrinter extends TicketPrinter {

    /**
     * Never null or negative once constructed.
     */
    private final BigDecimal discountLimit;

    public PreOrderTicketPrinter(Ticket ticket, List<Product> products, BigDecimal discountLimit) {
        super(ticket, products, 0, null);
        this.ticket = ticket;
        // A null limit becomes zero and a negative one is raised to zero, so -5 gives 0 while 12
        // stays 12.
        this.discountLimit = discountLimit == null ? BigDecimal.ZERO : discountLimit.max(BigDecimal.ZERO);
    }

    /**
     * Static, so it needs no printer instance; orgPrintStr must be non-null. If the payment QR tag
     * is present and both a QR domain and at least one table exist, the tag becomes a #QR{...}
     * marker. That marker holds an https link to the table page for the first table's uid.
     * Otherwise the tag is simply removed, and text without the tag comes back unchanged.
     */
    public static String replacePaymentQrCode(Ticket ticket, String orgPrintStr) {
        String resultPrintStr = orgPrintStr;
        if (orgPrintStr.contains("#{付款二维码}")) {
            String qrCodeDomain = AppSettings2.getQrCodeDomain();
            List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();

            if (TextUtils.isEmpty(qrCodeDomain) || !CollectionUtil.isNotEmpty(sdkRestaurantTables)) {
                resultPrintStr = orgPrintStr.replace("#{付款二维码}", "");
            } else {
                SdkRestaurantTable tbale = sdkRestaurantTables.get(0);
                String qrCodeLink = "https://" + qrCodeDomain + "/m/table?tableno=" + tbale.getUid();
                resultPrintStr = orgPrintStr.replace("#{付款二维码}", "#QR{" + qrCodeLink + "}");
            }
        }
        return resultPrintStr;
    }

    /**
     * A reversed ticket gets a deleted-sale title when refund is 0 and a deleted-return title for
     * any other refund value. A non-reversed ticket gets a return title only when refund is 1.
     * Each title is followed by a divider, and all other cases add nothing.
     */
    protected void addRefundHeader(SdkTicket sdkTicket, ArrayList<String> printContent) {
        if (sdkTicket.getReversed() == 1) {
            if (sdkTicket.getRefund() == 0) {
                String delSaleTitle = getResourceString(StringRes2.del_sale_receipt);
                printContent.addAll(printUtil.titleLines(delSaleTitle));
            } else {
                String delReturnTitle = getResourceString(StringRes2.del_return_receipt);
                printContent.addAll(printUtil.titleLines(delReturnTitle));
            }
            printContent.add(printUtil.getDividerLine());
        } else if (sdkTicket.getRefund() == 1) {
            String returnTitle = getResourceString(StringRes2.return_receipt);
            printContent.addAll(printUtil.titleLines(returnTitle));
            printContent.add(printUtil.getDividerLine());
        }
    }

    public ArrayList<String> buildPrintStrings(String orgPrintStr) {
        ArrayList<String> printContent = new ArrayList<>();
        SdkTicket sdkTicket = ticket.getSdkTicket();

        // The document-number tag is blanked rather than filled, and each replacement below works
        // on the previous one's result.
        String voucerReplacedStr = orgPrintStr.replace("#{单据号}", "");
        String ticketNoReplacedStr = replaceCardMark(voucerReplacedStr,
                ElectronicInvoiceUtil.getTableMarkStr(this, getPrintTemplateMetaData(), ticket.getSdkRestaurantTables(),
                        ticket.getMarkNO(), sdkTicket.getSn(), ticket.getDaySeq()));
        String replacedVoucherNoPrintStr = replaceTableDetail(ticketNoReplacedStr, ticket.getSdkRestaurantTables());
        String jumpQualityReplacedStr = replaceLineFields(replaceInvoiceCode(replacedVoucherNoPrintStr));
        StringBuilder sb = new StringBuilder(320);

        BigDecimal totalCustomQty = BigDecimal.ZERO;
        // Every product is rendered, but the total quantity skips the two fixed uids and counts a
        // weighed product as one item whatever its weight. For example, quantities 2 and 3 plus
        // one weighed product give 6.
        for (Product product : products) {
            if (product.getSdkProduct().getUid() != 999912388869479999L && product.getSdkProduct().getUid() != 88881238886947888L) {
                totalCustomQty = totalCustomQty.add(product.getSdkProduct().isWeighting() ? BigDecimal.ONE : product.getQty());
            }
            appendProduct(sb, product);
        }

        String productReplacedPrintStr = sb.toString();
        String productsPrintStr = fillItems(productReplacedPrintStr, jumpQualityReplacedStr);
        // changeAmount and totalAmount were zeroed in toPrintStrings before this method was called
        // and are read only after the product loop has run.
        String totalQtyReplacedStr = buildTotalSection(totalCustomQty, changeAmount, totalAmount, productsPrintStr);

        SdkCustomer customer = sdkTicket.getSdkCustomer();
        String customerReplacedStr = ElectronicInvoiceUtil.replaceCustomerTags(this, customer, totalQtyReplacedStr, !isAdvancedMode);
        // Member card points are shown whenever the ticket has a customer.
        boolean isDisplayMemberCardPoints = customer != null;
        String marketingReplacedStr = replaceMemberDiscountTip(replacePromotionFields(customerReplacedStr), isDisplayMemberCardPoints);
        String extendReplacedStr = replaceExtraFields(marketingReplacedStr);
        // The order-discount step runs only when its tag is present.
        if (extendReplacedStr.contains("#{订单优惠}")) {
            extendReplacedStr = applyOrderDiscount(extendReplacedStr);
        }

        String resultStr = extendReplacedStr;
        AppLog.i("FFFFFF printStr = " + resultStr);

        // The refund header goes ahead of all template rows.
        addRefundHeader(sdkTicket, printContent);

        // trailing marker line, removed again after the loop
        resultStr += "\nGSKDL";
        // split drops trailing empty strings, so the marker keeps any blank lines at the end of
        // the text as rows of their own, while the marker itself becomes the last row added.
        String[] printRows = resultStr.split("\\n");
        for (String resultRow : printRows) {
            if (resultRow == null) {
                continue;
            }

            // A row with the tip tag goes to addTipLine together with the ticket's gratuity
            // instead of being printed as it stands; every other row just gets the printer's line
            // feed.
            if (resultRow.contains("#{Tip}")) {
                addTipLine(resultRow, sdkTicket.getGratuity(), printContent);
            } else {
                printContent.add(resultRow + printer.LF);
            }
        }

        // Removes the marker row, which is the last entry because the marker line never contains
        // the tip tag.
        printContent.remove(printContent.size() - 1);

        // The divider and contact block appear only when the name, phone or address is non-empty.
        // A customer remark alone prints nothing, because it is checked only inside this block.
        if ((ticket.getOrderName() != null && !ticket.getOrderName().equals("")) ||
                (ticket.getOrderTel() != null && !ticket.getOrderTel().equals("")) ||
                (ticket.getOrderAddress() != null && !ticket.getOrderAddress().equals(""))) {
            printContent.add(printUtil.getDividerLine());
            if (ticket.getOrderName() != null && !ticket.getOrderName().equals("")) {
                printContent.add(getResourceString(StringRes2.name_str) + ticket.getOrderName() + printer.LF);
            }
            if (ticket.getOrderTel() != null && !ticket.getOrderTel().equals("")) {
                printContent.add(getResourceString(StringRes2.tel_str) + ticket.getOrderTel() + printer.LF);
            }
            if (ticket.getOrderAddress() != null && !ticket.getOrderAddress().equals("")) {
                printContent.add(getResourceString(StringRes2.addr_str) + ticket.getOrderAddress() + printer.LF);
            }
            if (ticket.getOrderComment() != null && !ticket.getOrderComment().equals("")) {
                printContent.add(getResourceString(StringRes2.customer_remarks_str) + ticket.getOrderComment() + printer.LF);
            }
        }

        return printContent;
    }


    @Override
    protected void loadTemplate() {
        // Requests the advanced template of type 4, and the callback hands its meta data to
        // parseMetaData.
        String templateBody = ElectronicInvoiceUtil.loadAdvancedTemplate(this, 4, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String message) {
                PreOrderTicketPrinter.this.parseMetaData(message);
                return null;
            }
        });
        // Without an advanced template the built-in one is used: a 32-character line gets the
        // narrow template and any other width the wide one, and isAdvancedMode is left as it was.
        if (templateBody == null || templateBody.isEmpty()) {
            this.template = maxLineLen == 32
                    ? AppConfig.templateNarrow
                    : AppConfig.templateWide;
        } else {
            this.template = templateBody;
            isAdvancedMode = true;
        }
        // Both paths pass through TextUtil.normalize, so the stored template is always in
        // normalized form.
        this.template = TextUtil.normalize(template);
    }

    @Override
    public ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        // Without a receipt context for this printer and the ticket's tables, null is returned
        // before any field is changed.
        ReceiptPrintContext receiptContext = PrintJobBuilder.buildReceiptContext(printer, ticket.getSdkRestaurantTables(), 4, 1, this);
        if (receiptContext == null) {
            return null;
        }

        restoreItemsForPrint();
        this.printer = printer;
        // loadTemplate must run before setAdvancedMode below, since it is what sets
        // isAdvancedMode.
        loadTemplate();
        printUtil = new PrintUtil(printer);
        printUtil.setAdvancedMode(isAdvancedMode);
        // The amount fields are reset on every call, before buildPrintStrings reads them.
        this.discountAmount = BigDecimal.ZERO;
        this.totalAmount = BigDecimal.ZERO;
        this.changeAmount = BigDecimal.ZERO;

        String preparedTemplate = formatTicketText(this.template);
        AppLog.i("FFFFFF printStr = " + preparedTemplate);
        // Applied innermost first: carriage returns are stripped, the template is normalized,
        // table names, areas and numbers are filled, extra fields are filled, refund items are
        // inserted, and then the remaining placeholders are replaced.
        String resultPrintStr = replacePlaceholders(insertRefundItems(ElectronicInvoiceUtil.fillExtraFields(this, replaceTableFields(ElectronicInvoiceUtil.normalizeTemplate(preparedTemplate.replace("\r", "")), ElectronicInvoiceUtil.getTableNames(ticket.getSdkRestaurantTables(), ""), ElectronicInvoiceUtil.getTableAreas(ticket.getSdkRestaurantTables(), ""), ElectronicInvoiceUtil.getTableNumbers(ticket.getSdkRestaurantTables(), "")))));

        // Flags are read from the fully replaced text, and items are sorted and copied before any
        // product line is rendered, with itemCount restarting at zero for this pass.
        parseTemplateFlags(resultPrintStr);
        sortItemsForPrint(receiptContext);
        itemCount = 0;
        products = copyProducts(products);

        ArrayList<String> printContent = new ArrayList<>();
        // Only the built-in template gets a title and divider added here in code.
        if (!this.isAdvancedMode) {
            printContent.addAll(printUtil.titleLines(getResourceString(StringRes2.pre_ticket_printer_template)));
            printContent.add(printUtil.getDividerLine());
        }

        String ticketPrintStr = ElectronicInvoiceUtil.fillTicketTemplate(ticket, resultPrintStr);
        // Ticket tags are filled before the QR tag is replaced, and the result is then rendered
        // into lines.
        List<String> tempPrints = buildPrintStrings(replacePaymentQrCode(ticket, ticketPrintStr));
        printContent.addAll(tempPrints);

        return printContent;
    }

    public BigDecimal getDiscountLimit() {
        return discountLimit;
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.PreOrderTicket;
    }

    /** The table tags of the bill: names, area names and numbers of its tables. */
    private String replaceTableFields(String template, String tableNames, String areaNames, String tableNumbers) {
        // fillTableNo takes numbers before areas, so the last two arguments change places here.
        return fillTableNo(template, tableNames, tableNumbers, areaNames);
    }

    /** Each line's "-check<...>" flag comes off; a bill is neither a reprint nor a history copy. */
    private String replaceLineFields(String template) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps trailing empty lines, so joining gives back the same number of lines
        // as came in.
        for (String line : template.split("\n", -1)) {
            lines.add(replaceLineFlags(line, isReprint(), false));
        }
        return String.join("\n", lines);
    }
}
