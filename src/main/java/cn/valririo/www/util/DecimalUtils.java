package cn.valririo.www.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** BigDecimal constants, parsing and display text for the product and checkout screens. */
public class DecimalUtils {

    public static final BigDecimal HUNDRED = new BigDecimal(100);
    /** Discount rates are percentages: 100 means no discount. */
    public static final BigDecimal ratioBase = HUNDRED;
    public static final BigDecimal HOUR_MINUTES = new BigDecimal(60);
    public static final BigDecimal DAY_MINUTES = new BigDecimal(24 * 60);

    /** Numeric text to a BigDecimal; blank or unparsable text gives 0. */
    public static BigDecimal parse(String text) {
        return NumberUtil2.toBigDecimal(text);
    }

    public static BigDecimal parseDecimal(String text) {
        return NumberUtil2.toBigDecimal(text);
    }

    /** The number without trailing zeros, "0" for null. */
    public static String format(BigDecimal value) {
        return NumberUtil2.formatNumber(value);
    }

    public static String formatDecimal(BigDecimal value) {
        return NumberUtil2.formatNumber(value);
    }

    /** Quantities and weights: at most 3 decimals, trailing zeros dropped. */
    public static String formatWeight(BigDecimal value) {
        return NumberUtil2.formatQty(value);
    }

    public static String formatStock(BigDecimal value) {
        return NumberUtil2.formatQty(value);
    }

    /** Discount percentages: at most 2 decimals, trailing zeros dropped. */
    public static String formatDiscount(BigDecimal value) {
        return NumberUtil2.formatPoint(value);
    }

    /** Money: two decimals. */
    public static String formatMoney(BigDecimal value) {
        return NumberUtil2.formatAmount(value);
    }

    /** A 1-based position as "1. ", "2. " ... */
    public static String formatIndex(int index) {
        return index + ". ";
    }

    /** amount / qty to 2 decimals; 0 when qty is 0 or either is null. */
    public static BigDecimal divide(BigDecimal amount, BigDecimal qty) {
        if (amount == null || qty == null || qty.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return amount.divide(qty, 2, RoundingMode.HALF_UP);
    }

    public static long generateUid() {
        return NumberUtil2.generateUid();
    }
}
