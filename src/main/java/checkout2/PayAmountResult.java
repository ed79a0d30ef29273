/*
 * Immutable holder of four amounts worked out by its caller and passed in through the constructor.
 * The getters return them unchanged, nulls included, because nothing is checked.
 */
package checkout2;

import java.math.BigDecimal;

/** The amounts the pay screen starts from: payable, owed (debt), receivable, and extra to pay. */
public class PayAmountResult {

    private final BigDecimal payableAmount;
    private final BigDecimal debtAmount;
    private final BigDecimal receivableAmount;
    private final BigDecimal extraPayAmount;

    /**
     * The order is payable, debt, receivable, extra; since all four are BigDecimal, swapping two
     * still compiles.
     */
    public PayAmountResult(BigDecimal payableAmount, BigDecimal debtAmount, BigDecimal receivableAmount, BigDecimal extraPayAmount) {
        this.payableAmount = payableAmount;
        this.debtAmount = debtAmount;
        this.receivableAmount = receivableAmount;
        this.extraPayAmount = extraPayAmount;
    }

    public BigDecimal getPayableAmount() {
        return payableAmount;
    }

    public BigDecimal getDebtAmount() {
        return debtAmount;
    }

    public BigDecimal getReceivableAmount() {
        return receivableAmount;
    }

    public BigDecimal getExtraPayAmount() {
        return extraPayAmount;
    }
}
