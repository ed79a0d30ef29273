package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.ClientPrintTemplateMetaData;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import config.AppConfig2;

/**
 * Parent of the ticket receipts filled from a text template (receipt, table bill, dish refund,
 * kitchen slip). The template's product section lies between two "#item" markers (or is the line
 * "#{商品信息}"); each product fills that line template, and the other #{...} placeholders are
 * filled from the ticket.
 */
public abstract class TicketPrintJobBase extends PrintJob {
    private static final String ITEM_MARK = "#item";
    private static final String ITEM_LINE = "#{商品信息}";

    protected Ticket ticket;
    protected List<Product> products;
    protected List<SdkTicketItem> sdkTicketItems;
    protected boolean useTicketItems;
    /** The product list a job builds from other items (e.g. pending-order items). */
    protected List<Product> productList;
    protected int printType;
    protected int ticketType;
    /** In cancel mode, whether the cancelled products are listed. */
    protected boolean includeItemsOnCancel = true;
    protected String template = "";
    protected String productLineTemplate = "";
    private ClientPrintTemplateMetaData receiptSettings;
    protected boolean hasCategoryTag;
    protected boolean hasCategoryTrTag;
    /** One slip per product (kitchen cut types other than 1). */
    protected boolean perItemPrint;
    /** Number of the product line being filled (#{序号}). */
    protected int printSeq;
    protected Integer productFlag;
    protected BigDecimal amountSum = BigDecimal.ZERO;
    protected BigDecimal discountSum = BigDecimal.ZERO;
    protected BigDecimal extraSum = BigDecimal.ZERO;
    /** The printer (target uid) or time slot the job was built for. */
    protected long index;
    /** Status of the order the slip is for (as the kitchen job passes it on). */
    protected int receiptStatus;
    /** The order's sequence number on the slip; null when it has none. */
    protected Integer seqNo;
    /** Whether the slip prints its header and footer (off when another job wraps it). */
    protected boolean showHeader = true;
    protected boolean showFooter = true;
    private final List<String> categoryNames = new ArrayList<>();

    protected TicketPrintJobBase() {
        perItemPrint = getSplitMode() != 1;
    }

    protected TicketPrintJobBase(Ticket ticket, List<Product> products, long index) {
        this();
        this.ticket = ticket;
        this.products = products;
        this.index = index;
    }

    protected TicketPrintJobBase(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean useTicketItems) {
        this();
        this.ticket = ticket;
        this.sdkTicketItems = sdkTicketItems;
        this.useTicketItems = useTicketItems;
        this.index = index;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    /** Kitchen cut type: 0 a slip per product, 1 one slip, 2 a slip per unit. */
    protected int getSplitMode() {
        return AppConfig2.kitchenPrintMode;
    }

    protected boolean isRetryPrint() {
        return reprint;
    }

    protected String getTemplate() {
        return template;
    }

    public String getResourceString(int resId, Object... args) {
        return AppConfig2.context.getString(resId, args);
    }

    protected String getTicketSn() {
        SdkTicket t = ticket == null ? null : ticket.getSdkTicket();
        return t == null || t.getSn() == null ? "" : t.getSn();
    }

    /** Line ends as "\n" only. */
    protected String normalizeContent(String content) {
        return content == null ? "" : content.replace("\r", "");
    }

    /** Takes the advanced template's metadata (its widget settings) as the template loads. */
    protected void onTemplateLoaded(String meta) {
        if (receiptSettings == null && meta != null && !meta.trim().isEmpty()) {
            try {
                receiptSettings = AppConfig2.gson.fromJson(meta, ClientPrintTemplateMetaData.class);
            } catch (RuntimeException e) {
                receiptSettings = null;
            }
        }
    }

    protected ClientPrintTemplateMetaData getReceiptSettings() {
        return receiptSettings;
    }

    protected void parseTemplate() {
        parseTemplate(template);
    }

    /** Takes the product line template out of the template's product section. */
    protected void parseTemplate(String printStr) {
        printSeq = 0;
        productLineTemplate = "";
        if (printStr == null) {
            return;
        }
        int start = printStr.indexOf(ITEM_MARK);
        int end = start < 0 ? -1 : printStr.indexOf(ITEM_MARK, start + ITEM_MARK.length());
        if (start >= 0 && end > start) {
            int lineStart = printStr.indexOf('\n', start);
            productLineTemplate = lineStart < 0 || lineStart >= end ? "" : printStr.substring(lineStart + 1, end);
        } else if (printStr.contains(ITEM_LINE)) {
            productLineTemplate = "#{商品名称} #{数量} #{金额}\n";
        }
        hasCategoryTag = productLineTemplate.contains("#{品类}");
        hasCategoryTrTag = productLineTemplate.contains("#{品类-TR}");
    }

    protected void setLineIndex(int index) {
        printSeq = index;
    }

    /** The category names of the products, in order of first appearance (#{品类}). */
    protected void initCategoryLines() {
        categoryNames.clear();
        if (products == null) {
            return;
        }
        for (Product p : products) {
            String name = categoryOf(p);
            if (!categoryNames.contains(name)) {
                categoryNames.add(name);
            }
        }
    }

    /** Starts the category list at the given index of the products. */
    protected void initCategories(int from) {
        initCategoryLines();
        if (from > 0 && from <= categoryNames.size()) {
            categoryNames.subList(0, from).clear();
        }
    }

    private static String categoryOf(Product p) {
        if (p.getSdkProduct() == null || p.getSdkProduct().getSdkCategory() == null
                || p.getSdkProduct().getSdkCategory().getName() == null) {
            return "";
        }
        return p.getSdkProduct().getSdkCategory().getName();
    }

    /** Products by cart (guest order), in order; one group "" when none has a cart. */
    protected Map<String, List<Product>> groupProducts(List<Product> list) {
        Map<String, List<Product>> map = new LinkedHashMap<>();
        for (Product p : list) {
            String key = p.getCartId() == null ? "" : p.getCartId();
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(p);
        }
        return map;
    }

    protected Map<String, List<SdkTicketItem>> groupTicketItems(List<SdkTicketItem> list) {
        Map<String, List<SdkTicketItem>> map = new LinkedHashMap<>();
        for (SdkTicketItem item : list) {
            String key = item.getCartId() == null ? "" : item.getCartId();
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(item);
        }
        return map;
    }

    private static String plain(BigDecimal v) {
        return v == null ? "" : v.stripTrailingZeros().toPlainString();
    }

    private String fillLine(String name, BigDecimal qty, BigDecimal price, BigDecimal amount, String remark, String category) {
        printSeq++;
        String line = productLineTemplate.isEmpty() ? "#{商品名称} #{数量} #{金额}\n" : productLineTemplate;
        return line.replace("#{序号}", String.valueOf(printSeq))
                .replace("#{商品名称}", name == null ? "" : name)
                .replace("#{数量}", plain(qty))
                .replace("#{单价}", plain(price))
                .replace("#{金额}", plain(amount))
                .replace("#{小计}", plain(amount))
                .replace("#{商品备注}", remark == null ? "" : remark)
                .replace("#{品类}", category)
                .replace("#{品类-TR}", category);
    }

    /** Fills the product line template with a product and adds it to the totals. */
    protected void appendProduct(StringBuilder sb, Product product) {
        BigDecimal amount = product.getAmount() == null ? BigDecimal.ZERO : product.getAmount();
        BigDecimal original = product.getOriginalAmount() == null ? amount : product.getOriginalAmount();
        amountSum = amountSum.add(amount);
        discountSum = discountSum.add(original.subtract(amount));
        BigDecimal price = product.getSdkProduct() == null ? null : product.getSdkProduct().getSellPrice();
        sb.append(fillLine(product.getName(), product.getQty(), price, amount, product.getRemarks(), categoryOf(product)));
    }

    protected void printProductItem(StringBuilder sb, SdkTicketItem item) {
        BigDecimal amount = item.getTotalAmount() == null ? BigDecimal.ZERO : item.getTotalAmount();
        amountSum = amountSum.add(amount);
        String category = item.getSdkProduct() == null || item.getSdkProduct().getSdkCategory() == null
                ? "" : item.getSdkProduct().getSdkCategory().getName();
        sb.append(fillLine(item.getName(), item.getQuantity(), item.getSellPrice(), amount, item.getRemarks(),
                category == null ? "" : category));
    }

    /** Puts the filled product lines in place of the template's product section. */
    protected String fillTableNo(String items, String printStr) {
        int start = printStr.indexOf(ITEM_MARK);
        int end = start < 0 ? -1 : printStr.indexOf(ITEM_MARK, start + ITEM_MARK.length());
        if (start >= 0 && end > start) {
            int after = printStr.indexOf('\n', end);
            return printStr.substring(0, start) + items + (after < 0 ? "" : printStr.substring(after + 1));
        }
        return printStr.replace(ITEM_LINE + "\n", items).replace(ITEM_LINE, items);
    }

    /**
     * Appends a slip body: the template with this item's lines (all products' lines when no single
     * item is given, i.e. one slip for the whole order), cut after it unless it is the last.
     */
    protected void appendItemBody(ArrayList<String> result, String body, String productItem, String electronicBody, boolean isNotEnd) {
        if (productItem == null || productItem.isEmpty()) {
            StringBuilder all = new StringBuilder(320);
            if (products != null && !products.isEmpty()) {
                for (Product p : products) {
                    appendProduct(all, p);
                }
            } else if (sdkTicketItems != null) {
                for (SdkTicketItem item : sdkTicketItems) {
                    printProductItem(all, item);
                }
            }
            productItem = all.toString();
        }
        String text = fillTableNo(productItem, body);
        if (electronicBody != null && !electronicBody.isEmpty()) {
            text = text + "\n" + electronicBody;
        }
        for (String line : text.split("\n", -1)) {
            result.add(line + printer.LF);
        }
        if (isNotEnd) {
            result.add(printer.CUT_RECEIPT);
        }
    }

    /** Print time and the shop name. */
    protected String fillCommonFields(String tpl) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String company = cn.valririo.www.app.AppState.sdkUser == null ? null : cn.valririo.www.app.AppState.sdkUser.getCompany();
        return tpl.replace("#{打印时间}", now).replace("#{店名}", company == null ? "" : company);
    }

    protected String fillBaseFields(String tpl) {
        SdkCashier cashier = ticket == null || ticket.getSdkTicket() == null ? null : ticket.getSdkTicket().getSdkCashier();
        return tpl.replace("#{收银员姓名}", cashier == null || cashier.getName() == null ? "" : cashier.getName())
                .replace("#{收银员工号}", cashier == null || cashier.getJobNumber() == null ? "" : cashier.getJobNumber());
    }

    protected String fillTicketFields(String tpl) {
        SdkTicket t = ticket == null ? null : ticket.getSdkTicket();
        return tpl.replace("#{单号}", getTicketSn())
                .replace("#{流水号}", ticket == null || ticket.getDaySeq() == null ? "" : ticket.getDaySeq())
                .replace("#{时间}", t == null || t.getDatetime() == null ? "" : t.getDatetime());
    }

    protected String fillExtraFields(String tpl) {
        SdkTicket t = ticket == null ? null : ticket.getSdkTicket();
        return tpl.replace("#{应收}", t == null ? "" : plain(t.getTotalAmount()))
                .replace("#{总计}", plain(amountSum))
                .replace("#{优惠}", plain(discountSum));
    }

    protected String fillTableInfo(String tpl, String tableNo, String tableName, String areaName) {
        return tpl.replace("#{桌号}", tableNo == null ? "" : tableNo)
                .replace("#{桌台名称}", tableName == null ? "" : tableName)
                .replace("#{桌台区域名}", areaName == null ? "" : areaName);
    }

    protected String fillPendingOrderNo(String tpl, String pendingOrderNo) {
        return tpl.replace("#{挂单号}", pendingOrderNo == null ? "" : pendingOrderNo);
    }

    /** The kitchen's hidden code of the order: its day sequence number. */
    protected String replaceMakeCode(String tpl) {
        return tpl.replace("#{制作暗码}", ticket == null || ticket.getDaySeq() == null ? "" : ticket.getDaySeq());
    }

    protected String replaceHangOrderTags(HangTicket hangTicket, String tableNo, String tpl) {
        return fillTableInfo(fillCommonFields(tpl), tableNo, "", "");
    }

    protected String replaceTableInfo(String tpl, String tableInfo) {
        return tpl.replace("#{桌台信息}", tableInfo == null ? "" : tableInfo);
    }

    /** Without a customer, the lines with member placeholders are dropped. */
    protected String applyCustomerSection(String tpl, boolean hasCustomer) {
        if (hasCustomer) {
            return tpl;
        }
        StringBuilder sb = new StringBuilder(tpl.length());
        for (String line : tpl.split("\n", -1)) {
            if (!line.contains("#{会员") && !line.contains("#{余额}") && !line.contains("#{积分}")) {
                sb.append(line).append('\n');
            }
        }
        return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
    }

    /** Shop lines above a receipt that has no template of its own. */
    protected String addReceiptHeader(String tpl, SdkTicket sdkTicket, int printMode, ArrayList<String> out) {
        if (!isAdvancedMode && AppConfig2.printerManager != null) {
            out.addAll(AppConfig2.printerManager.getCompanyLines(printUtil));
        }
        return tpl;
    }

    /** The configured QR code (its #{单号} filled with the ticket number). */
    protected void appendBarcodeLines(ArrayList<String> out) {
        if (AppConfig2.showQrCode && AppConfig2.qrCodeContent != null && !AppConfig2.qrCodeContent.isEmpty()) {
            out.add("#QR{" + AppConfig2.qrCodeContent.replace("#{单号}", getTicketSn()) + "}" + printer.LF);
        }
    }

    /** The shop's footer (address, phone, welcome text). */
    protected void appendAdLines(ArrayList<String> out) {
        if (showFooter && AppConfig2.showFooter && AppConfig2.printerManager != null) {
            out.addAll(AppConfig2.printerManager.getReceiptFooterLines(printUtil, true));
        }
    }
}
