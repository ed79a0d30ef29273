package cn.valririo.www.util;

import java.math.BigDecimal;

public class AmountUtil {

    /** Equal in value (2.0 equals 2.00); null equals only null. */
    public static boolean isEqual(BigDecimal a, BigDecimal b) {
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }
}
