package cn.valririo.www.util;

import java.math.BigDecimal;

/** What is left on a table deposit is refunded by itself only for a deposit that paid this order. */
public class AutoRefundChecks {

    public static boolean canAutoRefund(boolean depositEnabled, boolean checkoutStarted, boolean hasDeposit, BigDecimal paidAmount, boolean sourceRefund) {
        return depositEnabled && hasDeposit && sourceRefund && paidAmount != null && paidAmount.signum() > 0;
    }

    public static boolean hasRemainingBalance(BigDecimal balance) {
        return balance != null && balance.signum() > 0;
    }
}
