/*
 * Forwards most calls to NumberUtil2, often under several names each, so its rules apply
 * unchanged: null or unparsable input reads as zero, and rounding is half up. parseDiscount,
 * formatMoneyStr and decimalToString add their own handling of bad, blank or null input.
 */
package cn.valririo.www.util;

import java.math.BigDecimal;

/** Decimal parsing and formatting; the same rules as NumberUtil2. */
public class NumberUtil {

    /**
     * These are four names for the same shared 100 instance.
     */
    public static final BigDecimal HUNDRED = NumberUtil2.HUNDRED;
    public static final BigDecimal ONE_HUNDRED = NumberUtil2.HUNDRED;
    public static final BigDecimal OneHundred = NumberUtil2.HUNDRED;
    public static final BigDecimal BigDecimal_100 = NumberUtil2.HUNDRED;
    public static final BigDecimal defaultValue = BigDecimal.ZERO;
    public static final int DefaultDigit = 2;

    public static BigDecimal parse(Object value) {
        return NumberUtil2.toBigDecimal(value);
    }

    public static BigDecimal parseDecimal(Object value) {
        return NumberUtil2.toBigDecimal(value);
    }

    public static BigDecimal toBigDecimal(Object value) {
        return NumberUtil2.toBigDecimal(value);
    }

    /** The discount typed in, or def when the text is not a number. */
    public static BigDecimal parseDiscount(String text, BigDecimal def) {
        try {
            // Unlike toBigDecimal, commas are not stripped, so "1,5" gives def rather than 15.
            // Null text throws a NullPointerException, which the catch also turns into def.
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static BigDecimal getMoneyAfterRound(BigDecimal value) {
        // Two decimals, half up: 2.345 becomes 2.35, and null becomes 0.00.
        return NumberUtil2.round(value);
    }

    /**
     * Keeps full precision and drops trailing zeros: 3.50 gives "3.5", and null gives "0".
     */
    public static String format(Object value) {
        return NumberUtil2.format(value);
    }

    public static String formatNumber(Object value) {
        return NumberUtil2.formatNumber(value);
    }

    public static String formatPlain(Object value) {
        return NumberUtil2.format(value);
    }

    public static String dcm2String(Object value) {
        return NumberUtil2.formatNumber(value);
    }

    public static String numberToString(Object value) {
        return NumberUtil2.format(value);
    }

    public static String formatDiscount(Object value) {
        // At most 2 decimals, half up, without trailing zeros: 85.555 gives "85.56" and 90.00
        // gives "90".
        return NumberUtil2.formatPoint(value);
    }

    public static String formatQty(Object value) {
        // At most 3 decimals: 1.23456 gives "1.235".
        return NumberUtil2.formatQty(value);
    }

    public static String formatQuantity(Object value) {
        return NumberUtil2.formatQuantity(value);
    }

    public static String formatMoney(Object value) {
        // Always exactly 2 decimals: 3.5 gives "3.50", and null gives "0.00".
        return NumberUtil2.formatAmount(value);
    }

    public static String formatMoneyWithoutCurrency(Object value) {
        return NumberUtil2.formatAmount(value);
    }

    public static String formatAmount(Object value) {
        return NumberUtil2.formatAmount(value);
    }

    /** Amount text of a numeric string at 2 decimals; blank text stays blank. */
    public static String formatMoneyStr(String text) {
        // Without this check, blank text would read as zero and show "0.00".
        if (text == null || text.trim().isEmpty()) {
            return "";
        }
        return NumberUtil2.formatAmount(text);
    }

    public static String decimalToString(Object value) {
        // Null gives "0" here, while nullableDecimalToString passes null through as null.
        return value == null ? "0" : NumberUtil2.toDbString(value);
    }

    public static String nullableDecimalToString(Object value) {
        return NumberUtil2.toDbString(value);
    }

    public static long createUid() {
        // Returns an id based on the time in microseconds that rises on every call, even for two
        // calls in the same microsecond.
        return NumberUtil2.generateUid();
    }

    public static long generateId() {
        return NumberUtil2.generateUid();
    }
}
