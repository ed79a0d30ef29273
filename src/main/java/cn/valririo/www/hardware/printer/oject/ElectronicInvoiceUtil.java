package cn.valririo.www.hardware.printer.oject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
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
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.vo.ClientPrintTemplateMetaData;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;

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

    /** The uids of the tables' areas. */
    public static String getAreaCodes(List<SdkRestaurantTable> tables, String def) {
        return join(tables, def, t -> t.getRestaurantAreaUid() == 0 ? null : String.valueOf(t.getRestaurantAreaUid()));
    }

    public static String getTableIdText(List<SdkRestaurantTable> tables, String def) {
        return join(tables, def, t -> String.valueOf(t.getUid()));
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
                + "&amount=" + amount(ticket.getTakeMoney());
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
