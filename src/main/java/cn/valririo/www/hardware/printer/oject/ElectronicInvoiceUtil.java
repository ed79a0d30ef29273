package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import api.ApiConfig;
import app.db.ProductProduceCipherGroupDao;
import app.db.ProductProduceCipherTable;
import app.db.ClientPrintTemplateTable;
import cn.leapad.valririo.sync.entity.SyncClientPrintTemplate;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import cn.leapad.valririo.sync.entity.SyncProductProduceCipher;
import cn.leapad.valririo.sync.entity.SyncProductProduceCipherGroup;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.vo.ClientPrintTemplateMetaData;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.web_order.Item;

/** Template helpers the receipt, kitchen and label jobs share: table fields, empty placeholders, coupon sums. */
public class ElectronicInvoiceUtil {

    private interface TableField {
        String of(SdkRestaurantTable table);
    }

    /** One field of each table, blanks and repeats left out, joined by ","; def when none. */
    private static String join(List<SdkRestaurantTable> tables, String def, TableField field) {
        Set<String> values = new LinkedHashSet<>();
        if (tables != null) {
            for (SdkRestaurantTable table : tables) {
                String value = table == null ? null : field.of(table);
                if (value != null && !value.trim().isEmpty()) {
                    values.add(value);
                }
            }
        }
        return values.isEmpty() ? def : String.join(",", values);
    }

    public static String getTableNames(List<SdkRestaurantTable> tables, String def) {
        return join(tables, def, SdkRestaurantTable::getName);
    }

    public static String getTableNumbers(List<SdkRestaurantTable> tables, String def) {
        return join(tables, def, SdkRestaurantTable::getNumber);
    }

    public static String getAreaNames(List<SdkRestaurantTable> tables, String def) {
        return join(tables, def, SdkRestaurantTable::getRestaurantAreaName);
    }

    /** The names of the tables' areas, as the loaded areas name them. */
    public static String getTableAreas(List<SdkRestaurantTable> tables, String def) {
        return join(tables, def, t -> {
            for (SdkRestaurantArea area : AppState.restaurantAreas) {
                if (area.getUid() == t.getRestaurantAreaUid()) {
                    return area.getName();
                }
            }
            return t.getRestaurantAreaName();
        });
    }

    /** The uids of the tables' areas. */
    public static String getAreaCodes(List<SdkRestaurantTable> tables, String def) {
        return join(tables, def, t -> t.getRestaurantAreaUid() == 0 ? null : String.valueOf(t.getRestaurantAreaUid()));
    }

    /** Each table as "area name", e.g. "Hall A1,Hall A2". */
    public static String getTableDesc(List<SdkRestaurantTable> tables, String def) {
        return join(tables, def, t -> {
            String area = t.getRestaurantAreaName();
            return area == null || area.isEmpty() ? t.getName() : area + " " + t.getName();
        });
    }

    /** The tables of a joined-table order, each with its full name where it has one. */
    public static String getTableDetail(List<SdkRestaurantTable> tables, String def) {
        return join(tables, def, t -> t.getTableFullName() == null || t.getTableFullName().isEmpty() ? t.getName() : t.getTableFullName());
    }

    /** A template ready to be filled: never null, line ends as "\n" only. */
    public static String normalizeTemplate(String template) {
        return template == null ? "" : template.replace("\r\n", "\n").replace("\r", "\n");
    }

    /** The web order's own fields of a label: order time, number, source, reservation time, remark and send word. */
    public static String fillOrderFields(String datetime, String daySeq, String orderSource, String reservationTime,
                                         String comment, String sendWord, String template) {
        return template.replace("#{下单时间}", text(datetime))
                .replace("#{订单编号}", text(daySeq))
                .replace("#{订单来源}", text(orderSource))
                .replace("#{预约送达时间}", text(reservationTime))
                .replace("#{订单备注}", text(comment))
                .replace("#{寄语}", text(sendWord));
    }

    /** The ticket's fields by tag: number, day sequence, take-away mark, time, cashier, tables, pending number, remark. */
    public static Map<String, String> buildTicketInfo(Ticket ticket) {
        Map<String, String> info = new LinkedHashMap<>();
        SdkTicket t = ticket == null ? null : ticket.getSdkTicket();
        info.put("#{单号}", t == null ? "" : text(t.getSn()));
        info.put("#{时间}", t == null ? "" : text(t.getDatetime()));
        info.put("#{结账时间}", t == null ? "" : text(t.getDatetime()));
        info.put("#{收银员}", t == null || t.getSdkCashier() == null ? "" : text(t.getSdkCashier().getName()));
        if (ticket != null) {
            info.put("#{流水号}", text(ticket.getDaySeq()));
            info.put("#{牌号}", text(ticket.getMarkNO()));
            info.put("#{桌号}", getTableNames(ticket.getSdkRestaurantTables(), ""));
            info.put("#{挂单号}", text(ticket.getPendingOrderNo()));
            info.put("#{备注}", text(ticket.getRemark()));
        }
        return info;
    }

    /** Puts the ticket's fields (see buildTicketInfo) in the template. */
    public static String fillTicketFields(PrintJob job, Ticket ticket, Map<String, String> info, String template) {
        if (template == null || info == null) {
            return template;
        }
        for (Map.Entry<String, String> field : info.entrySet()) {
            template = template.replace(field.getKey(), field.getValue());
        }
        return template;
    }

    public static String fillTicketTemplate(Ticket ticket, String template) {
        return fillTicketFields(null, ticket, buildTicketInfo(ticket), template);
    }

    /** The shop's name (#{店名}): the signed-in store's. */
    public static String fillExtraFields(PrintJob job, String template) {
        return template.replace("#{店名}", text(AppState.sdkUser == null ? null : AppState.sdkUser.getCompany()));
    }

    /**
     * The totals of a bill: #{总数} the item count, #{总计}/#{总额}/#{总价} the amount before
     * discounts, #{优惠金额} the discount, #{合计}/#{应收} what is due, #{实收} what was taken (without a
     * taken amount, what the ticket's payments came to: nothing for an unpaid order).
     */
    public static String replaceTotalTags(PrintJob job, Ticket ticket, BigDecimal count, BigDecimal discount, BigDecimal amount, String template) {
        BigDecimal total = amount == null ? BigDecimal.ZERO : amount;
        BigDecimal off = discount == null ? BigDecimal.ZERO : discount;
        BigDecimal due = total.subtract(off);
        BigDecimal taken = ticket == null ? null : ticket.getTakeMoney();
        if (taken == null) {
            taken = BigDecimal.ZERO;
            if (ticket != null && ticket.getSdkTicketpayments() != null) {
                for (cn.valririo.www.vo.SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
                    taken = payment.getAmount() == null ? taken : taken.add(payment.getAmount());
                }
            }
        }
        String totalStr = cn.valririo.www.util.NumberUtil2.formatAmount(total);
        return template.replace("#{总数}", cn.valririo.www.util.NumberUtil2.formatNumber(count == null ? BigDecimal.ZERO : count))
                .replace("#{总计}", totalStr)
                .replace("#{总额}", totalStr)
                .replace("#{总价}", totalStr)
                .replace("#{优惠金额}", cn.valririo.www.util.NumberUtil2.formatAmount(off))
                .replace("#{合计}", cn.valririo.www.util.NumberUtil2.formatAmount(due))
                .replace("#{应收}", cn.valririo.www.util.NumberUtil2.formatAmount(due))
                .replace("#{实收}", cn.valririo.www.util.NumberUtil2.formatAmount(taken))
                .replace("#{找零}", cn.valririo.www.util.NumberUtil2.formatAmount(ticket == null ? null : ticket.getChangeMoney()));
    }

    /** #{支付方式}: each payment as method and amount; with none, the tag's line goes (dropEmptyLine) or the tag is blanked. */
    public static String replacePaymentTags(PrintJob job, Ticket ticket, String template, boolean dropEmptyLine) {
        if (!template.contains("#{支付方式}")) {
            return template;
        }
        StringBuilder sb = new StringBuilder();
        if (ticket != null && ticket.getSdkTicketpayments() != null) {
            for (cn.valririo.www.vo.SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
                String method = TextUtils.isEmpty(payment.getPayMethod()) && payment.getPayMethodCode() != null
                        ? cn.valririo.www.app.AppState.getPayMethodName(payment.getPayMethodCode()) : payment.getPayMethod();
                sb.append(sb.length() > 0 ? " " : "").append(text(method)).append(":")
                        .append(cn.valririo.www.util.NumberUtil2.formatAmount(payment.getAmount()));
            }
        }
        if (sb.length() == 0 && dropEmptyLine) {
            return removePlaceholder(job, template, "#{支付方式}");
        }
        return template.replace("#{支付方式}", sb.toString());
    }

    /** The ticket's closing fields: the invoice amount and the remark. */
    public static String replaceExtraTags(PrintJob job, Ticket ticket, String template) {
        return template.replace("#{开票金额}", cn.valririo.www.util.NumberUtil2.formatAmount(ticket.getInvoiceAmount()))
                .replace("#{备注}", text(ticket.getRemark()));
    }

    /** The product's unit name as printed ("" without one). */
    public static String getUnitName(PrintJob job, cn.valririo.www.vo.SdkProduct product) {
        return product == null ? "" : text(product.getBaseUnitName());
    }

    /** The tags every slip may carry: the shop's name and the print time. */
    public static String replaceCommonTags(String template) {
        return fillExtraFields(null, template).replace("#{打印时间}", cn.valririo.www.util.DateUtil.getDateTimeStr());
    }

    /** A web order item's fields: name, quantity, price, amount, barcode, unit and remark. */
    public static String fillItemFields(PrintJob job, Item item, String template) {
        return template.replace("#{商品名称}", text(item.getProductName()))
                .replace("#{数量}", amount(item.getProductQuantity()))
                .replace("#{单价}", amount(item.getProductPrice()))
                .replace("#{金额}", amount(item.getTotalAmount()))
                .replace("#{小计}", amount(item.getTotalAmount()))
                .replace("#{条码}", text(item.getProductBarcode()))
                .replace("#{商品条码}", text(item.getProductBarcode()))
                .replace("#{单位}", text(item.getUnit()))
                .replace("#{商品备注}", text(item.getComment()));
    }

    /** The code the kitchen display marks a ticket by: its take-away mark, else its day sequence. */
    public static String getKdsCode(PrintJob job, Ticket ticket) {
        if (ticket == null) {
            return "";
        }
        return TextUtils.isEmpty(ticket.getMarkNO()) ? text(ticket.getDaySeq()) : ticket.getMarkNO();
    }

    /** The scan-to-serve QR code (#{扫码划菜二维码}) of a ticket; blank without a code. */
    public static String buildKdsText(PrintJob job, Ticket ticket, String kdsCode, String template) {
        return template.replace("#{扫码划菜二维码}", TextUtils.isEmpty(kdsCode) ? "" : "#QRC{kds://huacai?p=" + kdsCode + "}");
    }

    public static String getCustomTemplate(PrintJob job, int templateType) {
        return loadAdvancedTemplate(job, templateType, null);
    }

    /** The kitchen slip's template: the printer's own, else the kitchen title, table, number, time and the products. */
    public static String buildTicketTemplate(Ticket ticket, String template) {
        if (template != null && !template.trim().isEmpty()) {
            return template;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(AppConfig.narrowKitchenTitle)) {
            sb.append(AppConfig.narrowKitchenTitle).append('\n');
        }
        if (ticket != null && ticket.getSdkRestaurantTables() != null && !ticket.getSdkRestaurantTables().isEmpty()) {
            sb.append("#{桌号}\n");
        }
        return sb.append("#{单号}\n#{时间}\n#{商品信息}\n").toString();
    }

    /** The receipt label's template (the 32-column receipt template; templateNarrow is the pre-bill's) with the ticket number in. */
    public static String getTemplateContent(Ticket ticket, String sn) {
        String template = AppConfig.template32;
        return text(template).replace("#{单号}", text(sn));
    }

    /** The order number (#{订单号}) of a receipt. */
    public static String fillOrderNo(PrintJob job, Ticket ticket, String orderNo, String template) {
        return template.replace("#{订单号}", text(orderNo));
    }

    /**
     * Takes a placeholder (or a fixed caption) that gets no value out of the template: the tag goes,
     * and a text line left blank by it goes too. A one-line JSON label keeps its other fields.
     */
    public static String removePlaceholder(PrintJob job, String template, String tag) {
        if (template == null || tag == null || tag.isEmpty() || !template.contains(tag)) {
            return template;
        }
        List<String> kept = new ArrayList<>();
        for (String line : template.split("\n", -1)) {
            String rest = line.replace(tag, "");
            if (!(line.contains(tag) && rest.trim().isEmpty())) {
                kept.add(rest);
            }
        }
        return String.join("\n", kept);
    }

    /** What the customer paid for the group-buy coupons used: each coupon's deal value times its count. */
    public static BigDecimal sumPrepareCoupons(List<UsePrepareCoupon> coupons) {
        BigDecimal sum = BigDecimal.ZERO;
        if (coupons == null) {
            return sum;
        }
        for (UsePrepareCoupon coupon : coupons) {
            if (coupon != null && coupon.getPrepareCoupon() != null && coupon.getPrepareCoupon().getDealValue() != null) {
                sum = sum.add(coupon.getPrepareCoupon().getDealValue().multiply(BigDecimal.valueOf(coupon.getQty())));
            }
        }
        return sum;
    }
    /** The order section's tags (order remark, delivery address) of a slip that carries no order: blanked. */
    public static String extractPlaceholders(String template) {
        return template.replace("#{订单备注}", "").replace("#{配送地址}", "");
    }

    /** The take-out pickup barcode tag: a slip that carries no take-out order drops its line. */
    public static String replaceDeliveryCode(PrintJob job, String template) {
        return removePlaceholder(job, template, "#{外卖出餐一维码}");
    }

    /** The ticket's number within its day: the count of that day's stored tickets up to its time (null without a time). */
    public static String getTicketDaySeq(Ticket ticket) {
        SdkTicket t = ticket == null ? null : ticket.getSdkTicket();
        if (t == null || t.getDatetime() == null || t.getDatetime().length() < 10) {
            return null;
        }
        String day = t.getDatetime().substring(0, 10);
        long seq = app.db.DatabaseHelper.count("ticket", "datetime>=? AND datetime<=?", new String[]{day + " 00:00:00", t.getDatetime()});
        return seq <= 0 ? null : String.valueOf(seq);
    }

    /** The same for the second coupon form: each coupon's used amount times its count. */
    public static BigDecimal sumPrepareCouponV2s(List<UsePrepareCouponV2> coupons) {
        BigDecimal sum = BigDecimal.ZERO;
        if (coupons == null) {
            return sum;
        }
        for (UsePrepareCouponV2 coupon : coupons) {
            if (coupon != null && coupon.getPrepareCoupon() != null && coupon.getPrepareCoupon().getCouponUseAmount() != null) {
                sum = sum.add(coupon.getPrepareCoupon().getCouponUseAmount().multiply(BigDecimal.valueOf(coupon.getQty())));
            }
        }
        return sum;
    }

    /**
     * The member fields of a template: name, card number, phone, level, balance and points. With no
     * member, the tags are blanked, and with dropMemberLines (plain templates) the member lines go.
     */
    public static String replaceCustomerTags(PrintJob job, SdkCustomer customer, String template, boolean dropMemberLines) {
        if (template == null) {
            return null;
        }
        if (customer == null && dropMemberLines) {
            List<String> kept = new ArrayList<>();
            for (String line : template.split("\n", -1)) {
                if (!line.contains("#{会员") && !line.contains("#{余额}") && !line.contains("#{积分}")) {
                    kept.add(line);
                }
            }
            return String.join("\n", kept);
        }
        boolean has = customer != null;
        return template
                .replace("#{会员姓名}", has ? text(customer.getName()) : "")
                .replace("#{会员卡号}", has ? text(customer.getNumber()) : "")
                .replace("#{会员电话}", has ? text(customer.getTel()) : "")
                .replace("#{会员等级}", has && customer.getSdkCustomerCategory() != null ? text(customer.getSdkCustomerCategory().getName()) : "")
                .replace("#{余额}", has ? amount(customer.getMoney()) : "")
                .replace("#{积分}", has ? amount(customer.getPoint()) : "");
    }

    /** Member fields of a label (one JSON line): never drops lines. */
    public static String replaceCustomerTags(PrintJob job, SdkCustomer customer, String template) {
        return replaceCustomerTags(job, customer, template, false);
    }

    /** The number a ticket is known by when it has no web order number: external, local, pending order number, else its sn. */
    public static String getOrderNo(PrintJob job, Ticket ticket) {
        if (ticket == null) {
            return "";
        }
        for (String no : new String[]{ticket.getExternalOrderNo(), ticket.getLocalOrderNo(), ticket.getPendingOrderNo()}) {
            if (no != null && !no.isEmpty()) {
                return no;
            }
        }
        return ticket.getSdkTicket() == null ? "" : text(ticket.getSdkTicket().getSn());
    }

    /** The text of "#{牌号}": the tables' names, else the mark number, the day sequence or the sn, the first one set. */
    public static String getTableMarkStr(PrintJob job, ClientPrintTemplateMetaData meta, List<SdkRestaurantTable> tables,
                                         String markNo, String sn, String daySeq) {
        String names = getTableNames(tables, null);
        if (names != null) {
            return names;
        }
        for (String mark : new String[]{markNo, daySeq, sn}) {
            if (mark != null && !mark.isEmpty()) {
                return mark;
            }
        }
        return "";
    }

    /** The address a customer scans to ask for the e-invoice of a ticket: the server's invoice page for its sn and amount. */
    public static String getInvoiceUri(Ticket ticket) {
        String sn = ticket.getSdkTicket() == null ? "" : text(ticket.getSdkTicket().getSn());
        return ApiConfig.buildUrl("invoice/apply") + "?sn=" + URLEncoder.encode(sn, StandardCharsets.UTF_8)
                + "&amount=" + amount(ticket.getTakeMoney() == null ? null
                : ticket.getTakeMoney().subtract(ticket.getChangeMoney() == null ? BigDecimal.ZERO : ticket.getChangeMoney()));
    }

    /** The invoice address for the Chinese placeholder: the same page in Chinese. */
    public static String getChineseInvoiceUri(Ticket ticket) {
        return getInvoiceUri(ticket) + "&lang=zh-CN";
    }

    /** The e-invoice block's code: the invoice address as the printer's QR mark. */
    public static String getInvoiceText(Ticket ticket) {
        return "#INVOICE{" + getInvoiceUri(ticket) + "}";
    }

    /**
     * The production cipher of a receipt line ("#{制作暗码}"): the product's cipher, then each taste's,
     * where a cipher of the product with that taste (type 3) takes the taste's own (type 2) place.
     * "" when the line template has no such field.
     */
    public static String buildHiddenCode(String template, long productUid, List<SdkProductAttribute> tags) {
        if (template == null || !template.contains("#{制作暗码}")) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        appendCiphers(sb, "type=1 AND productUid=?", new String[]{String.valueOf(productUid)});
        if (tags != null) {
            for (SdkProductAttribute tag : tags) {
                String attributeUid = String.valueOf(tag.getUid());
                if (!appendCiphers(sb, "type=3 AND productUid=? AND productAttributeUid=?", new String[]{String.valueOf(productUid), attributeUid})) {
                    appendCiphers(sb, "type=2 AND productAttributeUid=?", new String[]{attributeUid});
                }
            }
        }
        return sb.toString();
    }

    /**
     * A discount-code label's QR codes: a discount code ("DQ1|...") inside #QRC{...} is written with
     * "\\" for "|", the form label printers keep whole and the scanner reads back (BelreRoParser).
     */
    public static String normalizeBelreRo(String label, cn.valririo.www.mo.Product product) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int start;
        while ((start = label.indexOf("#QRC{DQ1|", from)) >= 0) {
            int end = label.indexOf('}', start);
            if (end < 0) {
                break;
            }
            sb.append(label, from, start).append(label.substring(start, end).replace('|', '\\'));
            from = end;
        }
        return sb.append(label.substring(from)).toString();
    }

    /** The production cipher of a product with its tastes (as buildHiddenCode gives it for a line that prints one). */
    public static String getProductCipher(cn.valririo.www.vo.SdkProduct product, List<SdkProductAttribute> tags) {
        return buildHiddenCode("#{制作暗码}", product.getUid(), tags);
    }

    private static boolean appendCiphers(StringBuilder sb, String where, String[] args) {
        boolean found = false;
        for (SyncProductProduceCipher cipher : ProductProduceCipherTable.INSTANCE.queryCiphers(where, args)) {
            List<SyncProductProduceCipherGroup> groups = ProductProduceCipherGroupDao.INSTANCE.queryGroups(
                    "uid=?", new String[]{String.valueOf(cipher.getCipherGroupUid())});
            if (groups != null && !groups.isEmpty() && groups.get(0).getCipher() != null) {
                sb.append(groups.get(0).getCipher());
                found = true;
            }
        }
        return found;
    }

    /**
     * The enabled custom (advanced) template of a slip type for the job's paper (58, 80 or 110 mm
     * by line width): its client JSON, handing its editor metadata to onMeta first; null when the
     * store has none.
     */
    /** Like loadAdvancedTemplate, and the job first reads the template's other data (e.g. the handover groups). */
    public static String readTemplate(PrintJob job, int templateType) {
        int size = job.maxLineLen <= 32 ? 0 : job.maxLineLen <= 48 ? 1 : 2;
        List<SyncClientPrintTemplate> templates = ClientPrintTemplateTable.INSTANCE.queryTemplates(
                "templateType=? AND templateSize=? AND enable=1", new String[]{String.valueOf(templateType), String.valueOf(size)});
        for (SyncClientPrintTemplate template : templates) {
            if (template.getJsonData() != null && !template.getJsonData().isEmpty()) {
                job.initClientPrintTemplateOtherData(template);
                return template.getJsonData();
            }
        }
        return null;
    }

    public static String loadAdvancedTemplate(PrintJob job, int templateType, Function1<String, Unit> onMeta) {
        int size = job.maxLineLen <= 32 ? 0 : job.maxLineLen <= 48 ? 1 : 2;
        List<SyncClientPrintTemplate> templates = ClientPrintTemplateTable.INSTANCE.queryTemplates(
                "templateType=? AND templateSize=? AND enable=1", new String[]{String.valueOf(templateType), String.valueOf(size)});
        for (SyncClientPrintTemplate template : templates) {
            if (template.getJsonData() != null && !template.getJsonData().isEmpty()) {
                if (onMeta != null) {
                    onMeta.invoke(template.getMetaData());
                }
                return template.getJsonData();
            }
        }
        return null;
    }

    /** The ticket's captions: the pickup code and the take-out order number; a caption with no value goes with its line. */
    public static String replaceTicketTitles(Ticket ticket, String template) {
        String daySeq = ticket.getDaySeq();
        String takeoutNo = ticket.getOrderSourceSn();
        template = daySeq == null || daySeq.isEmpty() ? removePlaceholder(null, template, "#{取餐码}") : template.replace("#{取餐码}", daySeq);
        return takeoutNo == null || takeoutNo.isEmpty() ? removePlaceholder(null, template, "#{外卖单号}") : template.replace("#{外卖单号}", takeoutNo);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String amount(BigDecimal value) {
        return value == null ? "0" : value.stripTrailingZeros().toPlainString();
    }
}
