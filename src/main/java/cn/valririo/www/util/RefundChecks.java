package cn.valririo.www.util;

import java.math.BigDecimal;

public class RefundChecks {

    /** A deposit whose balance still equals its total is refunded in full. */
    public static boolean isFullRefund(BigDecimal totalAmount, BigDecimal balance) {
        return totalAmount != null && balance != null && totalAmount.compareTo(balance) == 0;
    }
}
