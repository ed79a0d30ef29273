/*
 * Parses discount QR payloads into a BelreRoResult. parse normalizes the text first: it trims it,
 * unwraps a #QRC{...} wrapper and turns backslash separators into pipes. It then requires the
 * "DQ1|" header and splits the pipe-separated KEY=value fields. Next it checks a truncated
 * HMAC-SHA256 over everything before "|SIG=". Only after that does it read the unit flag, product
 * code, discount amount and quantity. A failure yields a result holding only its ResultCode and
 * the normalized content, and all members are static with no mutable state.
 */
package app.belrero;

import android.text.TextUtils;

import cn.valririo.www.util.NumberUtil2;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BelreRoParser {
    /**
     * Key for computeSignPrefix, whose Mac takes its bytes as UTF-8.
     */
    private static final String HMAC_KEY = "REPLACE_WITH_HMAC_KEY";
    /**
     * Count of leading hex characters of the HMAC that take part in the comparison; 5 hex
     * characters cover 20 bits of the 256-bit digest.
     */
    private static final int SIGN_PREFIX_LENGTH = 5;

    /**
     * Tells how the quantity is measured: WEIGHT comes from flag "W" and a scaled weight, STANDARD
     * from flag "S" and a unit count.
     */
    public enum DiscountType2 {
        //按重量折扣
        WEIGHT,
        //按标准单位折扣（件数）
        STANDARD
    }

    /**
     * Outcomes in the order parse checks them: the header is missing, the signature does not
     * match, a field is missing or malformed, or every check passed.
     */
    public enum ResultCode {
        NOT_DISCOUNT_QR,
        SIGN_INVALID,
        DATA_INVALID,
        SUCCESS
    }

    /**
     * Immutable outcome of parse; productCode, discount, quantity and unitType are set only on
     * SUCCESS, and time can be null even then when TS is absent or unparsable.
     */
    public static final class BelreRoResult {
        private final ResultCode resultCode;
        private final String rawContent;
        private final String productCode;
        private final BigDecimal discount;
        private final BigDecimal quantity;
        private final String time;
        private final DiscountType2 unitType;

        private BelreRoResult(ResultCode resultCode, String rawContent, String productCode,
                                 BigDecimal discount, BigDecimal quantity, String time, DiscountType2 unitType) {
            this.resultCode = resultCode;
            this.rawContent = rawContent;
            this.productCode = productCode;
            this.discount = discount;
            this.quantity = quantity;
            this.time = time;
            this.unitType = unitType;
        }

        public ResultCode getResultCode() {
            return resultCode;
        }

        public String getRawContent() {
            return rawContent;
        }

        public String getProductCode() {
            return productCode;
        }

        public BigDecimal getDiscount() {
            return discount;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public String getTime() {
            return time;
        }

        public DiscountType2 getUnitType() {
            return unitType;
        }
    }

    /**
     * Example: "DQ1|T=S|B=123|A=150|SIG=<prefix>" gives fields T=S, B=123, A=150; with no Q the
     * quantity becomes 1, and discount is 150 divided by AMOUNT_SCALE to 5 decimals.
     */
    public static BelreRoResult parse(String rawContent) {
        String normalizedContent = normalize(rawContent);
        // The header test runs on normalized text, so payloads that came wrapped or
        // backslash-separated are accepted here too.
        if (!normalizedContent.startsWith("DQ1|")) {
            return new BelreRoResult(ResultCode.NOT_DISCOUNT_QR, normalizedContent, null, null, null, null, null);
        }

        Map<String, String> values = parseFields(normalizedContent);
        String sign = values.get("SIG");
        String unitFlag = values.get("T");
        String productCode = values.get("B");
        String discountText = values.get("A");
        // The signature is checked before any field, so a payload that fails both checks reports
        // SIGN_INVALID rather than DATA_INVALID.
        if (TextUtils.isEmpty(sign) || !verifySign(normalizedContent, sign)) {
            return new BelreRoResult(ResultCode.SIGN_INVALID, normalizedContent, null, null, null, null, null);
        }

        if (TextUtils.isEmpty(unitFlag) || TextUtils.isEmpty(productCode) || TextUtils.isEmpty(discountText)) {
            return new BelreRoResult(ResultCode.DATA_INVALID, normalizedContent, null, null, null, null, null);
        }

        try {
            BigDecimal quantity;
            DiscountType2 unitType;
            // Discount is parsed before the unit flag is looked at, so a bad A value gives
            // DATA_INVALID whatever the flag says.
            BigDecimal discount = parseAmount(discountText);
            // The flag is compared case-insensitively; a missing W field reaches Long.parseLong as
            // null, which throws NumberFormatException and is caught below.
            if ("W".equalsIgnoreCase(unitFlag)) {
                quantity = parseWeight(values.get("W"));
                unitType = DiscountType2.WEIGHT;
            } else if ("S".equalsIgnoreCase(unitFlag)) {
                // Q is optional for standard units; a missing or empty value means one unit.
                String sValue = values.get("Q");
                if (TextUtils.isEmpty(sValue)) {
                    sValue = "1";
                }
                quantity = parseCount(sValue);
                unitType = DiscountType2.STANDARD;
            } else {
                return new BelreRoResult(ResultCode.DATA_INVALID, normalizedContent, null, null, null, null, null);
            }

            // toDisplayTime returns null for a bad timestamp, so a payload with a malformed TS
            // still succeeds.
            return new BelreRoResult(
                    ResultCode.SUCCESS,
                    normalizedContent,
                    productCode,
                    discount,
                    quantity,
                    toDisplayTime(values.get("TS")),
                    unitType
            );
        } catch (NumberFormatException e) {
            // Every numeric helper reports bad input as NumberFormatException, so this single
            // catch turns all of them into DATA_INVALID.
            return new BelreRoResult(ResultCode.DATA_INVALID, normalizedContent, null, null, null, null, null);
        }

    }

    /**
     * Index 0 is skipped because it holds the "DQ1" header. A part needs an '=' that is neither
     * first nor last, so "A=" and "=5" are dropped. Keys are uppercased, values are cut at the
     * first '=' ("X=a=b" gives X→"a=b"), and a later duplicate key overwrites an earlier one.
     */
    private static Map<String, String> parseFields(String rawContent) {
        Map<String, String> values = new HashMap<>();
        if (TextUtils.isEmpty(rawContent)) {
            return values;
        }

        String[] parts = rawContent.split("\\|");
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            int separatorIndex = part.indexOf('=');
            if (separatorIndex <= 0 || separatorIndex >= part.length() - 1) {
                continue;
            }
            String key = part.substring(0, separatorIndex).toUpperCase(Locale.US);
            String value = part.substring(separatorIndex + 1);
            values.put(key, value);
        }
        return values;
    }

    /**
     * Example: W=1500 gives 1500 divided by WEIGHT_SCALE, rounded half-up to 5 decimals; zero,
     * negative, non-numeric or out-of-range input throws NumberFormatException.
     */
    private static BigDecimal parseWeight(String rawWeight) {
        long weight = Long.parseLong(rawWeight);
        if (weight <= 0) {
            throw new NumberFormatException("discount weight is invalid");
        }
        return BigDecimal.valueOf(weight).divide(NumberUtil2.WEIGHT_SCALE, 5, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Only a plain digit string passes, so signs, decimal points and spaces are rejected, and
     * "000" is then rejected by the zero check; the result is scaled by AMOUNT_SCALE to 5
     * decimals.
     */
    private static BigDecimal parseAmount(String rawAmount) {
        if (TextUtils.isEmpty(rawAmount) || !rawAmount.matches("\\d+")) {
            throw new NumberFormatException("discount amount is invalid");
        }
        BigDecimal amount = new BigDecimal(rawAmount);
        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            throw new NumberFormatException("discount amount is invalid");
        }
        return amount.divide(NumberUtil2.AMOUNT_SCALE, 5, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Long.parseLong accepts a leading sign, so "+3" yields 3 while "0" and "-2" are rejected.
     */
    private static BigDecimal parseCount(String rawCount) {
        long count = Long.parseLong(rawCount);
        if (count <= 0) {
            throw new NumberFormatException("discount count is invalid");
        }
        return BigDecimal.valueOf(count);
    }

    /**
     * Recomputes the uppercase prefix over the body before "|SIG=" and accepts when the supplied
     * SIG, uppercased, starts with it, so SIG may be longer than the prefix and in either case.
     */
    private static boolean verifySign(String rawContent, String expectedPrefix) {
        String body = stripSignature(rawContent);
        // An empty body means SIG was not found or was not the last field.
        if (TextUtils.isEmpty(body)) {
            return false;
        }

        String actualPrefix = computeSignPrefix(body);
        return !TextUtils.isEmpty(actualPrefix)
                && expectedPrefix.toUpperCase(Locale.US).startsWith(actualPrefix);
    }

    /**
     * HMAC-SHA256 of the UTF-8 body, hex-encoded, with its first SIGN_PREFIX_LENGTH characters
     * uppercased; any exception returns "", which verifySign treats as a mismatch.
     */
    private static String computeSignPrefix(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] bytes = mac.doFinal(body.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte value : bytes) {
                // Masking with 0xFF turns a signed byte into 0–255, so -1 prints as "ff" rather
                // than a negative value.
                hex.append(String.format(Locale.US, "%02x", value & 0xFF));
            }
            String hexString = hex.toString();
            if (hexString.length() < SIGN_PREFIX_LENGTH) {
                return "";
            }
            return hexString.substring(0, SIGN_PREFIX_LENGTH).toUpperCase(Locale.US);
        } catch (Throwable throwable) {
            return "";
        }
    }

    /**
     * Exposes the same prefix verifySign expects for a body, meaning the normalized content
     * exactly as it stands before "|SIG=".
     */
    public static String signPrefix(String body) {
        return computeSignPrefix(body);
    }

    /**
     * Example: "DQ1|T=S|B=1|A=5|SIG=ABCDE" yields "DQ1|T=S|B=1|A=5". Only "|SIG=" and "|sig=" are
     * searched, so a mixed-case key like "|Sig=" yields "", even though parseFields would still
     * read it as SIG.
     */
    private static String stripSignature(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return "";
        }

        int signatureIndex = rawContent.indexOf("|SIG=");
        if (signatureIndex <= 0) {
            signatureIndex = rawContent.indexOf("|sig=");
        }
        // A '|' after the signature means SIG is not the last field, which also rejects the
        // payload.
        if (signatureIndex <= 0 || rawContent.indexOf('|', signatureIndex + 1) >= 0) {
            return "";
        }

        return rawContent.substring(0, signatureIndex);
    }

    /**
     * Strict yyyyMMddHHmmss input is reformatted as "yyyy-MM-dd HH:mm:ss". Non-lenient parsing
     * rejects out-of-range parts such as month 13. Both formatters are built per call, so no
     * SimpleDateFormat instance is shared.
     */
    private static String toDisplayTime(String rawTime) {
        if (TextUtils.isEmpty(rawTime)) {
            return null;
        }

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        sourceFormat.setLenient(false);
        try {
            Date date = sourceFormat.parse(rawTime);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Null or blank input becomes "", which then fails the header check. The wrapper is stripped
     * before the backslash test, so wrapped backslash payloads get converted too. Every backslash
     * is replaced, including any inside values.
     */
    private static String normalize(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return "";
        }
        String content = rawContent.trim();

        if (content.startsWith("#QRC{") && content.endsWith("}")) {
            content = content.substring("#QRC{".length(), content.length() - 1);
        }
        if (content.startsWith("DQ1\\")) {
            content = content.replace('\\', '|');
        }

        return content;
    }

    /**
     * Applies the same normalization and header test as parse, but checks no signature or fields.
     */
    public static boolean isBelreRo(String qrContent){
        String normalContent = normalize(qrContent);
        return normalContent.startsWith("DQ1|");
    }
}
