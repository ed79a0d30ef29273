package cn.valririo.www.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Codes printed on hang-order vouchers: "HM&lt;sameId&gt;-&lt;markNo&gt;". Scanning one gives back the
 * mark number; a receipt matches a scanned key by its full voucher code or by its mark number.
 */
public class HangMarkUtil {

    private static final String PREFIX = "HM";
    private static final Pattern VOUCHER = Pattern.compile("^" + PREFIX + "(\\d+)-(.+)$");

    /** The voucher code of a hung receipt, null when it has no mark number. */
    public static String buildVoucherCode(String markNo, long sameId) {
        if (markNo == null || markNo.trim().isEmpty()) {
            return null;
        }
        return PREFIX + sameId + "-" + markNo.trim();
    }

    /** The mark number inside a scanned voucher code; "" when the text is no voucher code. */
    public static String normalizeMarkNo(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = VOUCHER.matcher(text.trim());
        return m.matches() ? m.group(2) : "";
    }

    public static boolean matchMarkNo(String markNo, long sameId, String key) {
        if (markNo == null || key == null) {
            return false;
        }
        String k = key.trim();
        return k.equals(markNo.trim()) || k.equals(buildVoucherCode(markNo, sameId));
    }
}
