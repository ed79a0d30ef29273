package order;

import java.math.BigDecimal;

import cn.valririo.www.hostclient.objects.TableStatus;

/** What is left to pay for a table order. */
public final class PayAmountCalculator {
    private PayAmountCalculator() {
    }

    /**
     * The sale's amount less the table's deposit and the prepayment already taken, never below zero. The deposit is
     * the pending order's, else the table status's own.
     */
    public static BigDecimal calculate(BigDecimal realPayAmount, TableStatus tableStatus, BigDecimal orderDeposit, BigDecimal prepayAmount) {
        BigDecimal amount = realPayAmount == null ? BigDecimal.ZERO : realPayAmount;
        BigDecimal deposit = orderDeposit != null ? orderDeposit : tableStatus != null ? tableStatus.getDeposit() : null;
        if (deposit != null) {
            amount = amount.subtract(deposit);
        }
        if (prepayAmount != null) {
            amount = amount.subtract(prepayAmount);
        }
        return amount.signum() < 0 ? BigDecimal.ZERO : amount;
    }
}
