/*
 * Maps order sources to the type codes 1–7 and decides which of those types a label printer should
 * print. The rules come from a JSON list stored in the printer's `printOrderTypeRule` field, and
 * each entry holds a type code and an enable flag. A null printer, an empty field or unparseable
 * JSON all count as having no rules. No rules means every type is printable, or the defaults are
 * used. Printing is filtered only when `labelPrintMode` is 6.
 */
package cn.valririo.www.hardware.printer;

import android.text.TextUtils;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.LocalClientPrinter;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.valririo.www.app.AppConfig;

public final class PrinterHelper {

    /**
     * These codes match the cases named in `getOrderTypeName` and the values returned by
     * `parseOrderSource`.
     */
    private static final int[] ALL_ORDER_TYPES = {1, 2, 3, 4, 5, 6, 7};

    public static List<LocalClientPrinter.ClientOrderTypeRule> defaultOrderTypeRules() {
        List<LocalClientPrinter.ClientOrderTypeRule> list = new ArrayList<>(ALL_ORDER_TYPES.length);
        for (int type : ALL_ORDER_TYPES) {
            LocalClientPrinter.ClientOrderTypeRule rule = new LocalClientPrinter.ClientOrderTypeRule();
            rule.setPrintOrderType(type);
            // An enable value of 1 means the type is on; `getOrderTypeText` and
            // `isOrderTypePrintable` both compare against 1.
            rule.setEnable(1);
            list.add(rule);
        }
        return list;
    }

    public static List<LocalClientPrinter.ClientOrderTypeRule> getOrderTypeRules(SdkUserLabelPrinter printer) {
        List<LocalClientPrinter.ClientOrderTypeRule> rules = parseOrderTypeRules(printer);
        if (CollectionUtil.isEmpty(rules)) {
            return defaultOrderTypeRules();
        }
        return rules;
    }

    public static int getOrderSourceType(Ticket ticket, ProductOrderAndItems orderAndItems) {
        // A non-empty sub order source on the web order takes precedence over the ticket's own
        // source.
        if (orderAndItems != null) {
            String subOrderSource = orderAndItems.getSubOrderSource();
            if (!TextUtils.isEmpty(subOrderSource)) {
                return parseOrderSource(subOrderSource);
            }
        }
        return getTicketOrderType(ticket);
    }

    public static String getOrderTypeText(SdkUserLabelPrinter printer) {
        List<LocalClientPrinter.ClientOrderTypeRule> rules = parseOrderTypeRules(printer);
        if (CollectionUtil.isEmpty(rules)) {
            return "全部订单类型";
        }

        StringBuilder sb = new StringBuilder();
        for (LocalClientPrinter.ClientOrderTypeRule rule : rules) {
            if (rule != null && rule.getEnable() == 1) {
                String name = getOrderTypeName(rule.getPrintOrderType());
                if (!TextUtils.isEmpty(name)) {
                    // Enabled rules with known codes are joined by semicolons; for codes 2 and 5
                    // the result is their two names separated by one `;`. The trailing separator
                    // is cut off below.
                    sb.append(name).append(";");
                }
            }
        }
        // Rules that exist but have none enabled, or only unknown codes, give an empty string
        // rather than the all-types text.
        if (sb.length() == 0) {
            return "";
        }
        return sb.substring(0, sb.length() - 1);
    }

    public static boolean isOrderTypePrintable(SdkUserLabelPrinter printer, int orderType) {
        // Outside label print mode 6 no filtering applies and every order type prints.
        if (AppConfig.labelPrintMode != 6) {
            return true;
        }

        List<LocalClientPrinter.ClientOrderTypeRule> rules = parseOrderTypeRules(printer);
        if (CollectionUtil.isEmpty(rules)) {
            return true;
        }

        // The first rule with a matching code decides. A type missing from a non-empty rule list
        // is not printed.
        for (LocalClientPrinter.ClientOrderTypeRule rule : rules) {
            if (rule != null && rule.getPrintOrderType() == orderType) {
                return rule.getEnable() == 1;
            }
        }
        return false;
    }

    private static List<LocalClientPrinter.ClientOrderTypeRule> parseOrderTypeRules(SdkUserLabelPrinter printer) {
        if (printer == null || TextUtils.isEmpty(printer.getPrintOrderTypeRule())) {
            return null;
        }
        Type type = new TypeToken<ArrayList<LocalClientPrinter.ClientOrderTypeRule>>() {
        }.getType();
        try {
            return JsonUtil.getGson().fromJson(printer.getPrintOrderTypeRule(), type);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static int parseOrderSource(String orderSource) {
        if (TextUtils.isEmpty(orderSource)) {
            return 1;
        }

        // Upper-casing with `Locale.ROOT` keeps matching independent of the device locale. Checks
        // run in order and the first match wins, so a source containing both `MEITUAN` and `JDDJ`
        // yields 2.
        String source = orderSource.toUpperCase(Locale.ROOT);
        if (source.contains("MEITUAN")) {
            return 2;
        }
        if (source.contains("ELEME") || source.contains("ELEBE")) {
            return 3;
        }
        if (source.contains("JDDJ")) {
            return 7;
        }
        // `DOUYIN_HOUR` must be tested before `DOUYIN`, because it contains that text. For
        // example, `"douyin_hour"` gives 6, not 4.
        if (source.contains("DOUYIN_HOUR")) {
            return 6;
        }
        if (source.contains("DOUYIN")) {
            return 4;
        }
        if (source.contains("ZIYING") || source.contains("ZIYIN") || source.startsWith("ZIYING")) {
            return 5;
        }
        // Unrecognised sources fall back to 1, the same code as an empty source.
        return 1;
    }

    public static String getOrderTypeName(int printOrderType) {
        switch (printOrderType) {
            case 1:
                return "POS订单";
            case 2:
                return "美团外卖";
            case 3:
                return "淘宝闪购";
            case 4:
                return "抖音外卖";
            case 5:
                return "自营网单";
            case 6:
                return "抖音小时达";
            case 7:
                return "京东秒送";
            default:
                return "";
        }
    }

    public static int getTicketOrderType(Ticket ticket) {
        if (ticket == null) {
            // A missing ticket counts as code 1.
            return 1;
        }
        return parseOrderSource(ticket.getWebOriginalOrderSource());
    }

    public static String serializeOrderTypeRules(List<LocalClientPrinter.ClientOrderTypeRule> rules) {
        // Writes the same JSON list shape that `parseOrderTypeRules` reads back.
        return JsonUtil.getGson().toJson(rules);
    }
}
