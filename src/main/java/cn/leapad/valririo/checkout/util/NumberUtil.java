package cn.leapad.valririo.checkout.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicLong;

public class NumberUtil {
    public static final BigDecimal OneHundred = new BigDecimal(100);
    public static final int DefaultDigit = 2;

    private static final AtomicLong lastUid = new AtomicLong();

    /** Plain text without trailing zeros: 2.500 gives "2.5", 1E+1 gives "10". */
    public static String numberToString(BigDecimal value) {
        if (value == null) {
            return "";
        }
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    /** Money at 2 places, half up. */
    public static BigDecimal getMoneyAfterRound(BigDecimal money) {
        return money == null ? null : money.setScale(DefaultDigit, RoundingMode.HALF_UP);
    }

    /** A uid made of the current time in microseconds, strictly increasing within the process. */
    public static long createUid() {
        long now = System.currentTimeMillis() * 1000;
        while (true) {
            long last = lastUid.get();
            long next = Math.max(now, last + 1);
            if (lastUid.compareAndSet(last, next)) {
                return next;
            }
        }
    }
}
