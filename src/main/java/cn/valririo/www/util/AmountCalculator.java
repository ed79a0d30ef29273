package cn.valririo.www.util;

import java.math.BigDecimal;

/** What a table deposit pays of an order, and what is left to pay besides it. */
public class AmountCalculator {

    /**
     * Left to pay: a started (prepay) checkout pays its prepay amount; otherwise the order less
     * the bound deposit, never below zero.
     */
    public static BigDecimal calculatePayable(BigDecimal total, boolean checkoutStarted, boolean prepayMode, BigDecimal prepayAmount,
                                              BigDecimal boundAmount) {
        if ((checkoutStarted || prepayMode) && prepayAmount != null) {
            return prepayAmount;
        }
        return total.subtract(boundAmount).max(BigDecimal.ZERO);
    }

    /** The deposit pays what it holds (its balance, or its amount), at most the order after discount and rounding. */
    public static BigDecimal calculate(BigDecimal balance, BigDecimal amount, BigDecimal total, BigDecimal discountAmount, BigDecimal rounding) {
        BigDecimal held = balance != null ? balance : (amount != null ? amount : BigDecimal.ZERO);
        BigDecimal due = (discountAmount != null ? discountAmount : total).add(rounding == null ? BigDecimal.ZERO : rounding);
        return held.min(due).max(BigDecimal.ZERO);
    }
}
