package cn.valririo.www.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Decimal parsing and formatting for amounts, prices and quantities, and local id generation.
 */
public class NumberUtil2 {

    public static final BigDecimal ZERO = BigDecimal.ZERO;
    public static final BigDecimal zeroAmount = BigDecimal.ZERO;
    public static final BigDecimal BigDecimal_000 = new BigDecimal("0.00");
    public static final BigDecimal DEFAULT_AMOUNT = BigDecimal.ZERO;
    public static final BigDecimal THRESHOLD = BigDecimal.ZERO;
    public static final BigDecimal ONE = BigDecimal.ONE;
    public static final BigDecimal DEFAULT_QTY = BigDecimal.ONE;
    public static final BigDecimal SIXTEEN = new BigDecimal(16);

    // percent bases: discounts and rates are stored as 0..100
    public static final BigDecimal HUNDRED = new BigDecimal(100);
    public static final BigDecimal ONE_HUNDRED = HUNDRED;
    public static final BigDecimal FULL_DISCOUNT = HUNDRED;
    public static final BigDecimal DEFAULT_DISCOUNT = HUNDRED;
    public static final BigDecimal defaultDiscount = HUNDRED;
    public static final BigDecimal NO_DISCOUNT_RATE = HUNDRED;
    public static final BigDecimal DEFAULT_RATE = HUNDRED;
    public static final BigDecimal defaultRate = HUNDRED;
    public static final BigDecimal BASE_RATE = HUNDRED;
    public static final BigDecimal DEFAULT_LIMIT = HUNDRED;
    public static final BigDecimal PERCENT_DIVISOR = HUNDRED;
    public static final BigDecimal PERCENT_BASE = HUNDRED;
    public static final BigDecimal percentBase = HUNDRED;
    public static final BigDecimal SCALE_BASE = HUNDRED;

    // cents <-> currency unit
    public static final BigDecimal AMOUNT_FACTOR = HUNDRED;
    public static final BigDecimal CENTS_MULTIPLIER = HUNDRED;
    public static final BigDecimal AMOUNT_DIVISOR = HUNDRED;
    public static final BigDecimal AMOUNT_SCALE = HUNDRED;
    public static final BigDecimal PRICE_DIVISOR = HUNDRED;
    public static final BigDecimal divisor = new BigDecimal(1000);

    // grams <-> kilograms
    public static final BigDecimal WEIGHT_SCALE = new BigDecimal(1000);
    public static final BigDecimal WEIGHT_DIVISOR = new BigDecimal(1000);
    public static final BigDecimal WEIGHT_RATE = new BigDecimal(1000);

    // gram factors of the weight units: kg, 斤, lb, 司马斤, 两 (tael), oz
    public static final BigDecimal RATIO_0 = new BigDecimal("1000");
    public static final BigDecimal RATIO_1 = new BigDecimal("500");
    public static final BigDecimal RATIO_2 = new BigDecimal("453.59237");
    public static final BigDecimal RATIO_3 = new BigDecimal("604.8");
    public static final BigDecimal RATIO_4 = new BigDecimal("37.8");
    public static final BigDecimal RATIO_5 = new BigDecimal("28.3");

    // Taiwan uniform invoice: 5% business tax, prices include it
    public static final BigDecimal taxRate = new BigDecimal("0.05");
    public static final BigDecimal taxDivisor = new BigDecimal("1.05");

    /** Limits of a scale barcode's quantity (NNNNN, 3 decimals: below 100) and amount (EEEEE, 2 decimals: below 1000). */
    public static final BigDecimal MAX_QTY = new BigDecimal(100);
    public static final BigDecimal MAX_AMOUNT = new BigDecimal(1000);

    private static final int AMOUNT_DECIMALS = 2;
    private static final int QTY_DECIMALS = 3;
    private static final AtomicLong LAST_ID = new AtomicLong();
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---------------------------------------------------------------- parsing

    /** Any number, numeric text or null to a BigDecimal; null, blank or unparsable give 0. */
    public static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? BigDecimal.ZERO : BigDecimal.valueOf(d);
        }
        if (value instanceof Number) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        String text = value.toString().trim().replace(",", "");
        if (text.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal doubleToDecimal(double value) {
        return toBigDecimal(value);
    }

    // ---------------------------------------------------------------- arithmetic

    public static BigDecimal normalize(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public static BigDecimal abs(BigDecimal value) {
        return normalize(value).abs();
    }

    /** Rounds to the amount precision (2 decimals, half up). */
    public static BigDecimal round(BigDecimal value) {
        return normalize(value).setScale(AMOUNT_DECIMALS, RoundingMode.HALF_UP);
    }

    public static BigDecimal stripZeros(BigDecimal value) {
        BigDecimal v = normalize(value);
        return v.signum() == 0 ? BigDecimal.ZERO : v.stripTrailingZeros();
    }

    /** a / b at 5 decimals; a zero or missing divisor gives 0. */
    public static BigDecimal divide(BigDecimal a, BigDecimal b) {
        if (a == null || b == null || b.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return a.divide(b, 5, RoundingMode.HALF_UP);
    }

    public static boolean isZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    public static boolean isOne(BigDecimal value) {
        return value != null && value.compareTo(BigDecimal.ONE) == 0;
    }

    // ---------------------------------------------------------------- formatting

    /** value rounded to at most maxScale decimals without trailing zeros; null gives def. */
    private static String trimmed(Object value, String def, int maxScale) {
        if (value == null) {
            return def;
        }
        BigDecimal v = toBigDecimal(value);
        if (maxScale >= 0 && v.scale() > maxScale) {
            v = v.setScale(maxScale, RoundingMode.HALF_UP);
        }
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    /** value at a fixed number of decimals; null gives zero at that scale. */
    private static String fixed(Object value, int scale) {
        return toBigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** exact plain text for storage; null stays null. */
    private static String plain(Object value) {
        return value == null ? null : toBigDecimal(value).toPlainString();
    }

    public static String format(Object value) {
        return trimmed(value, "0", -1);
    }

    public static String format(Object value, String def) {
        return trimmed(value, def, -1);
    }

    public static String formatDecimal(Object value) {
        return trimmed(value, "0", -1);
    }

    public static String formatDecimal(Object value, String def, int maxScale) {
        return trimmed(value, def, maxScale);
    }

    /** With fixedScale the value keeps maxScale decimals (2 → "3.50"), else trailing zeros go. */
    public static String formatDecimal(Object value, String def, int maxScale, boolean fixedScale) {
        return fixedScale && value != null ? fixed(value, maxScale) : trimmed(value, def, maxScale);
    }

    public static String formatStock(Object value, String def, int maxScale) {
        return trimmed(value, def, maxScale);
    }

    public static String formatNumber(Object value) {
        return trimmed(value, "0", -1);
    }

    public static String formatDebug(Object value) {
        return value == null ? "null" : toBigDecimal(value).toPlainString();
    }

    public static String formatPoint(Object value) {
        return trimmed(value, "0", AMOUNT_DECIMALS);
    }

    public static String formatWithDefault(Object value, String def) {
        return trimmed(value, def, -1);
    }

    public static String formatQty(Object value) {
        return trimmed(value, "0", QTY_DECIMALS);
    }

    public static String formatQuantity(Object value) {
        return trimmed(value, "0", QTY_DECIMALS);
    }

    /** A quantity with at most digits decimals when round (counted goods), else at most the weighing decimals; null gives def. */
    public static String formatQuantity(Object value, String def, int digits, boolean round) {
        return trimmed(value, def, round ? digits : QTY_DECIMALS);
    }

    public static String toPlainText(Object value) {
        return trimmed(value, "", QTY_DECIMALS);
    }

    public static String formatInt(int value) {
        return String.valueOf(value);
    }

    public static String toText(int value) {
        return String.valueOf(value);
    }

    public static String formatAmount(Object value) {
        return fixed(value, AMOUNT_DECIMALS);
    }

    public static String formatOrDefault(Object value, String def) {
        return value == null ? def : fixed(value, AMOUNT_DECIMALS);
    }

    public static String toPlainString(BigDecimal value) {
        return normalize(value).toPlainString();
    }

    /** "1234.00" -> "1234": the integer part of a plain number text. */
    public static String toIntegerString(String value) {
        return toBigDecimal(value).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    /** "1234567.5" -> "1,234,567.5" */
    public static String addThousandSeparator(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        int sign = value.startsWith("-") ? 1 : 0;
        int dot = value.indexOf('.');
        String intPart = value.substring(sign, dot < 0 ? value.length() : dot);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < intPart.length(); i++) {
            if (i > 0 && (intPart.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(intPart.charAt(i));
        }
        return value.substring(0, sign) + sb + (dot < 0 ? "" : value.substring(dot));
    }

    public static String formatDisplay(String text) {
        return text == null ? "" : text;
    }

    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }

    public static String toBoldTag(String text) {
        return "<B>" + text + "</B>";
    }

    // ---------------------------------------------------------------- storage (text columns)

    public static String toDbString(Object value) {
        return plain(value);
    }

    public static String valueOrDefault(Object value, String def) {
        return value == null ? def : plain(value);
    }

    // ---------------------------------------------------------------- ids and codes

    /**
     * A locally unique, increasing id: the current time in microseconds, bumped past the last id
     * handed out so two calls in the same microsecond never collide.
     */
    public static long generateUid() {
        return nextUid(1L);
    }

    /** The next id after the last one handed out, stepped up to a multiple of step when the clock hasn't moved past it. */
    private static long nextUid(long step) {
        long now = System.currentTimeMillis() * 1000L;
        while (true) {
            long last = LAST_ID.get();
            long next = now > last ? now : (last / step + 1) * step;
            if (LAST_ID.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /** A product uid derived from its PLU/barcode digits; non-digit codes fall back to a new uid. */
    public static long toUid(String code) {
        if (code != null && code.matches("\\d{1,18}")) {
            return Long.parseLong(code);
        }
        return generateUid();
    }

    /** Random text of the given length from digits and lowercase letters. */
    public static String randomString(int length) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** A 13-digit in-store code: prefix "2" (in-store use) + 11 digits + EAN-13 check digit. */
    public static String generateCode(int kind) {
        String body = "2" + kind + new DecimalFormat("0000000000").format(generateUid() % 10000000000L);
        return body + ean13CheckDigit(body);
    }

    public static String generateBarcode() {
        return generateCode(0);
    }

    public static String generateAlternateBarcode() {
        return generateCode(1);
    }

    public static String generateGoodsNo() {
        return String.valueOf(nextUid(1000L) / 1000L);
    }

    public static String generateShortGoodsNo() {
        return new DecimalFormat("00000000").format(nextUid(1000L) / 1000L % 100000000L);
    }

    private static int ean13CheckDigit(String first12) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int d = first12.charAt(i) - '0';
            sum += (i % 2 == 0) ? d : d * 3;
        }
        return (10 - sum % 10) % 10;
    }
}
