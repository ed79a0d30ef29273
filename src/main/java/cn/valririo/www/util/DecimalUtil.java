package cn.valririo.www.util;

import java.math.BigDecimal;

/** Amount parsing and text for the daily summary and hang receipts. */
public class DecimalUtil {

    public static BigDecimal parseDecimal(String text) {
        return NumberUtil2.toBigDecimal(text);
    }

    public static boolean isZero(BigDecimal value) {
        return value != null && value.signum() == 0;
    }

    /** Two decimals, "0.00" for null. */
    public static String format(BigDecimal value) {
        return NumberUtil2.formatAmount(value);
    }
}
