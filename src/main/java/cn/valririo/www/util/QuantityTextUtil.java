package cn.valririo.www.util;

/** Quantity text as slips print it. */
public class QuantityTextUtil {

    /** Drops trailing decimal zeros ("2.50" gives "2.5", "3.000" gives "3"); blank text gives "0". */
    public static String format(String qtyText) {
        if (qtyText == null || qtyText.trim().isEmpty()) {
            return "0";
        }
        String text = qtyText.trim();
        if (text.indexOf('.') >= 0) {
            text = text.replaceAll("0+$", "");
            if (text.endsWith(".")) {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }
}
