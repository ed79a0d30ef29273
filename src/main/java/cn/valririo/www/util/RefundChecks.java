package cn.valririo.www.util;

import java.math.BigDecimal;

public class RefundChecks {

    /** Nothing of the deposit was used: all of it goes back. */
    public static boolean isFullRefund(BigDecimal totalAmount, BigDecimal balance) {
        return totalAmount != null && balance != null && totalAmount.compareTo(balance) == 0;
    }
}
