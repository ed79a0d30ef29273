package checkout2;

import java.math.BigDecimal;

/**
 * The sale total split for whole-order discounts: what a discount may apply to and what it may
 * not, and what a typed-in amount may change and what it may not.
 */
public class AmountBreakdown {
    private final BigDecimal canDiscountAmount;
    private final BigDecimal cannotDiscountAmount;
    private final BigDecimal canModifyAmount;
    private final BigDecimal cannotModifyAmount;

    public AmountBreakdown(BigDecimal canDiscountAmount, BigDecimal cannotDiscountAmount,
                           BigDecimal canModifyAmount, BigDecimal cannotModifyAmount) {
        this.canDiscountAmount = canDiscountAmount;
        this.cannotDiscountAmount = cannotDiscountAmount;
        this.canModifyAmount = canModifyAmount;
        this.cannotModifyAmount = cannotModifyAmount;
    }

    public BigDecimal getCannotDiscountAmount() {
        return cannotDiscountAmount;
    }

    public BigDecimal getCanDiscountAmount() {
        return canDiscountAmount;
    }

    public BigDecimal getCanModifyAmount() {
        return canModifyAmount;
    }

    public BigDecimal getCannotModifyAmount() {
        return cannotModifyAmount;
    }
}
