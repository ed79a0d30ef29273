package cn.valririo.www.valririo_pos_android_new.activity.prepaidCard;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.vo.PrepaidCardCost;

/** How much of an amount the chosen prepaid cards take: their total, at most the amount. */
public class PrepaidCardCalculator {

    public static class CalcResult {
        private final boolean success;
        private final BigDecimal deductAmount;

        CalcResult(boolean success, BigDecimal deductAmount) {
            this.success = success;
            this.deductAmount = deductAmount;
        }

        public boolean isSuccess() {
            return success;
        }

        public BigDecimal getDeductAmount() {
            return deductAmount;
        }
    }

    /**
     * The cards (worth cardAmount together) take the amount, up to their total; with allowPartial
     * a deduction below the amount still counts, otherwise the cards must cover it all. No card or
     * nothing to pay fails.
     */
    public static CalcResult calculate(List<PrepaidCardCost> cards, BigDecimal cardAmount, BigDecimal amount, boolean allowPartial) {
        if (cards == null || cards.isEmpty() || amount == null || amount.signum() <= 0 || cardAmount == null || cardAmount.signum() <= 0) {
            return new CalcResult(false, BigDecimal.ZERO);
        }
        BigDecimal deduct = cardAmount.min(amount);
        return new CalcResult(allowPartial || deduct.compareTo(amount) == 0, deduct);
    }
}
