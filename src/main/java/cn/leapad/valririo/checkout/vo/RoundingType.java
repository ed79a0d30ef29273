/*
 * Maps each rounding mode to an int code and applies it to an amount. The first three modes round
 * half up to two, one or zero decimals. The WIPE_ZERO modes cut down to one decimal, a whole unit
 * or a multiple of ten. The last four snap the part below 0.1 onto 0, 0.05 or the next tenth, and
 * NONE leaves the amount as it is.
 */
package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** How the small change of an amount due is rounded or wiped; typeValue is the store's balanceWipeMode. */
public enum RoundingType {
    NONE(0),
    ROUNDING_FEN(1),
    ROUNDING_JIAO(2),
    ROUNDING_YUAN(3),
    WIPE_ZERO_FEN(4),
    WIPE_ZERO_JIAO(5),
    WIPE_ZERO_YUAN(6),
    MEDIAN_DOWN(7),
    MEDIAN(8),
    MEDIAN_UP(9),
    THREE_HALF_DOWN(10);

    private static final BigDecimal TENTH = new BigDecimal("0.1");
    private static final BigDecimal POINT_02 = new BigDecimal("0.02");
    private static final BigDecimal POINT_05 = new BigDecimal("0.05");
    private static final BigDecimal POINT_07 = new BigDecimal("0.07");

    private final int typeValue;

    RoundingType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }

    /** The amount after rounding: 12.37 WIPE_ZERO_FEN gives 12.3, 12.32 MEDIAN_UP gives 12.35. */
    public BigDecimal round(BigDecimal amount) {
        // yu is the part of amount below 0.1 and takes the sign of amount: 12.37 gives 0.07; only
        // the last four cases read it.
        BigDecimal yu = amount.remainder(TENTH);
        switch (this) {
            case ROUNDING_FEN:
                return amount.setScale(2, RoundingMode.HALF_UP);
            case ROUNDING_JIAO:
                return amount.setScale(1, RoundingMode.HALF_UP);
            case ROUNDING_YUAN:
                return amount.setScale(0, RoundingMode.HALF_UP);
            case WIPE_ZERO_FEN:
                // FLOOR drops the hundredths without ever rounding up: 12.99 gives 12.9.
                return amount.setScale(1, RoundingMode.FLOOR);
            case WIPE_ZERO_JIAO:
                // 12.99 gives 12.
                return amount.setScale(0, RoundingMode.FLOOR);
            case WIPE_ZERO_YUAN:
                // Divides by ten, floors to a whole number and multiplies back: 123.45 becomes
                // 12.3450, then 12, then 120.
                return amount.divide(BigDecimal.TEN, 4, RoundingMode.HALF_UP).setScale(0, RoundingMode.FLOOR).multiply(BigDecimal.TEN);
            case MEDIAN_DOWN:
                // A remainder of 0 or exactly 0.05 stays as it is; below 0.05 goes down to the
                // tenth, and above goes to the tenth plus 0.05: 12.33 gives 12.30 and 12.37 gives
                // 12.35.
                return yu.signum() == 0 || yu.compareTo(POINT_05) == 0 ? amount
                        : yu.compareTo(POINT_05) < 0 ? amount.subtract(yu) : amount.subtract(yu).add(POINT_05);
            case MEDIAN:
                // Any nonzero yu lands on the tenth plus 0.05: both 12.31 and 12.38 give 12.35.
                return yu.signum() == 0 ? amount : amount.subtract(yu).add(POINT_05);
            case MEDIAN_UP:
                // Below 0.05 goes up to 0.05, and above goes to the next tenth: 12.37 gives 12.40.
                return yu.signum() == 0 || yu.compareTo(POINT_05) == 0 ? amount
                        : yu.compareTo(POINT_05) < 0 ? amount.subtract(yu).add(POINT_05) : amount.subtract(yu).add(TENTH);
            case THREE_HALF_DOWN:
                // Up to 0.02 goes down, up to 0.07 goes to 0.05, and above goes up a tenth: 12.32
                // gives 12.30, 12.36 gives 12.35 and 12.38 gives 12.40.
                return yu.signum() == 0 ? amount
                        : yu.compareTo(POINT_02) <= 0 ? amount.subtract(yu)
                        : yu.compareTo(POINT_07) <= 0 ? amount.subtract(yu).add(POINT_05) : amount.subtract(yu).add(TENTH);
            default:
                // NONE reaches here and gets back the same amount object with its scale unchanged.
                return amount;
        }
    }
}
