package helper;

import java.math.BigDecimal;

public class DecimalChecker {

    /** A value is set when it is there and above zero (a limit of 0 means none). */
    public static boolean hasValue(BigDecimal value) {
        return value != null && value.signum() > 0;
    }
}
