/*
 * Builds a restaurant table bill, either from a ticket with its products or from a hung socket
 * order, and turns a text template into printer lines. The ticket constructor sets printMode 1;
 * the hung-order constructor sets 0 and converts the socket items into products. Both constructors
 * resolve a cashier through fallbacks. Each toPrintStrings call reloads the template, resets the
 * running sums and fills the table and ticket tags. It then hands the text to buildTicketReceipt
 * or buildHangReceipt, which add the product lines and totals and split the result into one
 * printer line per template line.
 */
package cn.valririo.www.hardware.printer.oject;

import data.CashierDao;
import app.settings.ManagerHangReceipt;
import logging.AppLog;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import resources.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 打印餐单
 */
public class TableReceiptJob extends TicketPrintJobBase {
    /**
     * 挂单为socket的数据
     */
    private HangTicket hangTicket;

    /**
     * Never left null: both constructors fall back to a placeholder cashier with uid 0 and
     * null_str for its name and job number.
     */
    private SdkCashier cashierInfo;

    /**
     * 1 selects buildTicketReceipt and any other value selects buildHangReceipt. Values 2 and 3
     * also add a subtitle in addReceiptTitle.
     */
    private int printMode = 1;

    public TableReceiptJob(Ticket ticket, List<Product> products) {
        this.ticket = ticket;
        this.products = products;

        // Order of preference: the ticket's own cashier, then the logged-in cashier, then the
        // placeholder.
        SdkCashier tmpCashier = ticket.getSdkTicket().getSdkCashier();
        if (tmpCashier != null) {
            cashierInfo = tmpCashier.deepCopy();
        } else {
            if (AppState.cashierData.getLoginCashier() != null) {
                cashierInfo = AppState.cashierData.getLoginCashier().deepCopy();
            } else {
                // 避免空指针
                cashierInfo = new SdkCashier(0L);
                cashierInfo.setName(getResourceString(R.string.null_str));
                cashierInfo.setJobNumber(getResourceString(R.string.null_str));
            }
        }

        AppLog.i("XXXXXXX TableReceiptJobNew");
    }

    public TableReceiptJob(HangTicket hangTicket) {
        // Hung orders carry no Ticket here; their products come from the socket order's items, in
        // the same order.
        printMode = 0;
        this.hangTicket = hangTicket;

        // 挂单
        List<Product> tempProducts = new LinkedList<>();
        SocketHangOrder socketOrder = hangTicket.getSdkSocketOrder();
        for (SocketHangOrderItem item : socketOrder.getItems()) {
            tempProducts.add(ManagerHangReceipt.socketItemToProduct(item));
        }
        products = tempProducts;

        long cashierUid = hangTicket.getSdkSocketOrder().getCashierUid();
        // The cashier is looked up by the order's cashierUid. When the lookup finds nothing, the
        // logged-in cashier is used, then the placeholder.
        List<SdkCashier> tempCashiers = CashierDao.getInstance().query("uid=?", new String[]{cashierUid + ""});
        if (tempCashiers != null && tempCashiers.size() > 0) {
            cashierInfo = tempCashiers.get(0);
        } else {
            if (AppState.cashierData.getLoginCashier() != null) {
                cashierInfo = AppState.cashierData.getLoginCashier().deepCopy();
            } else {
                // 避免空指针
                cashierInfo = new SdkCashier(0L);
                cashierInfo.setName(getResourceString(R.string.null_str));
                cashierInfo.setJobNumber(getResourceString(R.string.null_str));
            }
        }
    }

    /**
     * Relies on productLineTemplate, so it must run after parseTemplate.
     */
    private void initCategoryFlags() {
        // 分类
        hasCategoryTag = productLineTemplate.contains("#{品类}");
        hasCategoryTrTag = productLineTemplate.contains("#{品类-TR}");
        initCategoryLines();
    }

    /**
     * Prefers the advanced template that loadAdvancedTemplate returns for type 5, which also
     * switches on advanced mode. Otherwise the built-in template is used, in its 32-character
     * variant when maxLineLen is 32. Later template changes are delivered through the
     * onTemplateLoaded callback.
     */
    private void loadTemplate() {
        AppLog.i("DDDDDD maxLineLen:" + maxLineLen);
        final String config = ElectronicInvoiceUtil.loadAdvancedTemplate(this, 5, new Function1<String , Unit>() {
            @Override public Unit invoke(String config) {
                onTemplateLoaded(config);
                return null;
            }
        });
        if (StringUtil.isNotEmpty(config)) {
            template = config;
            isAdvancedMode = true;
        } else {
            // 每行32字符时使用窄幅模板
            template = (maxLineLen == 32 ? AppConfig.tableTemplate32 : AppConfig.tableTemplate);
        }

        // The chosen template is normalized before parseTemplate builds the line list.
        template = TextUtil.normalize(template);

        // 行列表
        parseTemplate();
    }

    /** The bill's table tags: #{桌号} and #{桌台名称} the tables' names, #{桌台区域名} their areas' names (no tag takes the numbers). */
    private String replaceTableTags(String tpl, String tableNames, String tableNumbers, String areaNames) {
        // fillTableInfo receives tableNames for both of its first two arguments, so the
        // tableNumbers parameter is not used.
        return fillTableInfo(tpl, tableNames, tableNames, areaNames);
    }

    /**
     * Any subtitle for printMode 3 or 2 comes first. Then a reversed order gets a deleted-sale or
     * deleted-return title depending on its refund flag, and a non-reversed refund gets the return
     * title. Every title is followed by a divider.
     */
    private void addReceiptTitle(SocketHangOrder hangOrder, ArrayList<String> printStrings) {

        if (printMode == 3) {
            // 打印附加单
            printStrings.addAll(printUtil.subTitle(getResourceString(R.string.add_print_receipt)));
        }

        if (printMode == 2) {
            // 打印挂起单
            printStrings.addAll(printUtil.subTitle(getResourceString(R.string.send_receipt)));
        }

        if (hangOrder.getReversed() == 1) {
            if (hangOrder.getRefund() == 0) {
                // 删除销售小票
                printStrings.addAll(printUtil.titleLines(getResourceString(R.string.del_sale_receipt)));
                printStrings.add(printUtil.getDividerLine());
            } else {
                // 删除退货小票
                printStrings.addAll(printUtil.titleLines(getResourceString(R.string.del_return_receipt)));
                printStrings.add(printUtil.getDividerLine());
            }
        } else if (hangOrder.getRefund() == 1) {
            printStrings.addAll(printUtil.titleLines(getResourceString(R.string.return_receipt)));
            printStrings.add(printUtil.getDividerLine());
        }
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(final AbstractPrinter printer) {
        AppLog.i("FFFFFF template = " + template);
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);

        loadTemplate();
        printUtil.setAdvancedMode(isAdvancedMode);

        // 初始化附加参数
        amountSum = BigDecimal.ZERO;
        discountSum = BigDecimal.ZERO;
        extraSum = BigDecimal.ZERO;

        String printStr = normalizeContent(template);

        // remove #{退菜时间}
        printStr = printStr.replace("#{退菜时间}", "");

        AppLog.i("FFFFFF printStr = " + printStr);

        // Carriage returns are stripped so that the later split on newline leaves no stray CR at
        // the end of a printed line.
        printStr = printStr.replace("\r", "");

        if (ticket != null) {
            printStr = replaceTableTags(printStr, ElectronicInvoiceUtil.getTableNames(ticket.getSdkRestaurantTables(), ""), ElectronicInvoiceUtil.getTableNumbers(ticket.getSdkRestaurantTables(), ""), ElectronicInvoiceUtil.getTableAreas(ticket.getSdkRestaurantTables(), ""));
        }

        // The text is parsed again after the table tags are filled, so the category flags and
        // categories are taken from the filled text.
        parseTemplate(printStr);

        initCategoryFlags();

        // 变量品类
        initCategories(0);

        ArrayList<String> printStrings = new ArrayList<>();
        // Only non-advanced templates get a built-in title: the service title when industry is 5,
        // otherwise the table receipt title. A refunded ticket appends the delete suffix; hung
        // orders never do.
        if (!isAdvancedMode) {
            String titleName = getResourceString(R.string.table_receipt);     // 餐单
            if (AppConfig.industry == 5) {
                titleName = getResourceString(R.string.beauty_receipt);       // 服务单
            }

            if (printMode == 0) {
                // 挂单打印时
                String title = titleName;
                printStrings.addAll(printUtil.titleLines(title));
            } else {
                if (ticket.getSdkTicket().getRefund() == 1) {
                    String title = titleName + " -- " + getResourceString(R.string.delete);
                    printStrings.addAll(printUtil.titleLines(title));
                } else {
                    String title = titleName;
                    printStrings.addAll(printUtil.titleLines(title));
                }
            }
            printStrings.add(printUtil.getDividerLine());
        }

        if (ticket != null) {
            printStr = ElectronicInvoiceUtil.fillTicketTemplate(ticket, printStr);
        }
        // The table's pay link, as the pre-settlement bill prints it.
        printStr = ticket != null ? PreOrderTicketPrinter.replacePaymentQrCode(ticket, printStr) : printStr.replace("#{付款二维码}", "");

        // The ticket constructor sets printMode 1 and the hang constructor sets 0, so the mode
        // chooses which source the body is built from.
        if (printMode == 1) {
            printStrings.addAll(buildTicketReceipt(printStr));
        } else {
            printStrings.addAll(buildHangReceipt(printStr));
        }

        return printStrings;
    }

    public ArrayList<String> buildTicketReceipt(String printStr) {
        SdkTicket sdkTicket = ticket.getSdkTicket();

        // The common tags and extra fields are filled first. The table mark is then built from the
        // receipt settings, tables, mark number, ticket sn and day sequence.
        printStr = replaceTableInfo(ElectronicInvoiceUtil.fillExtraFields(this, ElectronicInvoiceUtil.replaceCommonTags(printStr)),
                ElectronicInvoiceUtil.getTableMarkStr(this, getReceiptSettings(),
                ticket.getSdkRestaurantTables(), ticket.getMarkNO(),
                sdkTicket.getSn(), ticket.getDaySeq()));

        // A ticket with no payments prints the not_paid string in place of the payment method.
        if (CollectionUtil.isEmpty(ticket.getSdkTicketpayments())) {
            printStr = printStr.replace("#{支付方式}", getResourceString(R.string.not_paid));
        }

        printStr = ElectronicInvoiceUtil.fillOrderNo(this, ticket, sdkTicket.getSn(), printStr);


        StringBuilder productStrBuilder = new StringBuilder(320);

        BigDecimal totalCount = BigDecimal.ZERO;
        // Weighed products count as 1 each, and other products count by quantity. Example: two
        // cups plus 0.35 of a weighed item give 3. The product with the excluded uid is still
        // printed, but adds nothing to the count.
        for (Product product : products) {
            // 特定uid的商品不计入数量
            if (product.getSdkProduct().getUid() != 999912388869479999L) {
                totalCount = totalCount.add(product.getSdkProduct().isWeighting() ? BigDecimal.ONE : product.getQty());
            }

            appendProduct(productStrBuilder, product);
        }
        printStr = fillTableNo(productStrBuilder.toString(), printStr);

        // The piece count, not the number of distinct products, is what gets passed as
        // productKinds.
        BigDecimal productKinds = totalCount;

        printStr = ElectronicInvoiceUtil.replaceTotalTags(this, ticket, productKinds, discountSum, amountSum, printStr);

        SdkCustomer customer = sdkTicket.getSdkCustomer();

        printStr = ElectronicInvoiceUtil.replaceCustomerTags(this, customer, printStr, !isAdvancedMode);
        // The customer section is kept or dropped according to whether the ticket has a customer.
        printStr = applyCustomerSection(ElectronicInvoiceUtil.replacePaymentTags(this, ticket, printStr, false), customer != null);

        AppLog.i("FFFFFF printStr = " + printStr);

        ArrayList<String> printStrings = new ArrayList<>();

        // addReceiptHeader receives printStrings, so any header lines it adds come before the body
        // lines.
        printStr = addReceiptHeader(printStr, sdkTicket, printMode, printStrings);

        printStr = ElectronicInvoiceUtil.replaceExtraTags(this, ticket, printStr);

        // A marker line is appended so that split keeps trailing blank lines, which String.split
        // would otherwise drop. Example: "a\n\n" with the marker splits into "a", "", "" and the
        // marker; removing the last entry leaves the two blank lines in place.
        printStr += "\nGSKDL";

        String[] strs = printStr.split("\\n");
        for (String str : strs) {
            if (str == null) {
                continue;
            }

            printStrings.add(str + printer.LF);
        }

        // Removes the marker's line, which is always the last entry.
        printStrings.remove(printStrings.size() - 1);

        // The ad lines follow the body; hung-order receipts get no ad lines.
        appendAdLines(printStrings);

        return printStrings;
    }

    public ArrayList<String> buildHangReceipt(String printStr) {
        // Tag filling comes from the hung order itself rather than a Ticket. The customer is taken
        // only when a ticket exists, and is otherwise null.
        SocketHangOrder hangOrder = hangTicket.getSdkSocketOrder();

        printStr = replaceHangOrderTags(hangTicket, "", printStr);

        StringBuilder productStrBuilder = new StringBuilder(320);

        BigDecimal totalCount = BigDecimal.ZERO;
        // Counts quantities the same way as buildTicketReceipt: weighed products count as 1, and
        // the excluded uid counts as nothing.
        for (Product product : products) {
            // 特定uid的商品不计入数量
            if (product.getSdkProduct().getUid() != 999912388869479999L) {
                totalCount = totalCount.add(product.getSdkProduct().isWeighting() ? BigDecimal.ONE : product.getQty());
            }

            appendProduct(productStrBuilder, product);
        }
        printStr = fillTableNo(productStrBuilder.toString(), printStr);

        BigDecimal productKinds = totalCount;

        printStr = ElectronicInvoiceUtil.replaceTotalTags(this, ticket, productKinds, discountSum, amountSum, printStr);

        SdkCustomer customer = ticket != null ? ticket.getSdkTicket().getSdkCustomer() : null;

        printStr = ElectronicInvoiceUtil.replaceCustomerTags(this, customer, printStr, !isAdvancedMode);

        AppLog.i("FFFFFF printStr = " + printStr);

        ArrayList<String> printStrings = new ArrayList<>();
        // The title lines are added before the body, and depend on the hung order's reversed and
        // refund flags.
        addReceiptTitle(hangOrder, printStrings);

        // The same marker line and removal keep trailing blank template lines, just as in
        // buildTicketReceipt.
        printStr += "\nGSKDL";

        String[] strs = printStr.split("\\n");

        for (String str : strs) {
            if (str == null) {
                continue;
            }

            printStrings.add(str + printer.LF);
        }

        printStrings.remove(printStrings.size() - 1);

        return printStrings;
    }
}
