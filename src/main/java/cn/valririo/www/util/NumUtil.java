package cn.valririo.www.util;

import java.math.BigDecimal;

/** Number constants and text conversions for the checkout code. */
public class NumUtil {

    public static final BigDecimal HUNDRED = new BigDecimal(100);
    /** Payments within one cent of the due amount count as exact. */
    public static final BigDecimal AMOUNT_TOLERANCE = new BigDecimal("0.01");

    public static String dcm2String(BigDecimal value) {
        return NumberUtil2.formatNumber(value);
    }

    public static BigDecimal str2Decimal(String text) {
        return NumberUtil2.toBigDecimal(text);
    }
}
