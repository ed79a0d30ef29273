/*
 * Builds the overview's member figure from eight member-group rows of a CashierData. Each row goes
 * through the handover rules, and the amount and count of each row the rules show are added up.
 * The totals start at zero and only change through the private add, which resolve calls once per
 * row.
 */
package handover;

import cn.valririo.www.hardware.printer.oject.HandoverPrintJob;
import cn.valririo.www.mo.CashierData;

import java.math.BigDecimal;

/**
 * The overview's member figure: the member group's principal rows that the rules show, added up
 * (gift rows are left out, as in the member group's own total).
 */
public class SubItemAmounts {
    /**
     * Starting at zero means that when no row is shown, the figure is 0 with count 0, never null.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private int count;

    public static SubItemAmounts resolve(CashierData data, HandoverRules.RuleSet rules) {
        SubItemAmounts sum = new SubItemAmounts();
        // Cancelled and invalid rows are added just as CashierData gives their values, not
        // subtracted.
        sum.add(rules, HandoverPrintJob.HandoverSubType.RECHARGE_PRINCIPAL, data.getGrossChargeAmount(), data.getGrossChargeNum());
        sum.add(rules, HandoverPrintJob.HandoverSubType.CANCELLED_RECHARGE_PRINCIPAL, data.getInvalidChargeAmount(), data.getInvalidChargeNum());
        sum.add(rules, HandoverPrintJob.HandoverSubType.CREDIT_AMOUNT, data.getCreditAmount(), data.getCreditNum());
        sum.add(rules, HandoverPrintJob.HandoverSubType.REPAYMENT_AMOUNT, data.getChargeDebtMoney(), data.getChargeDebtNum());
        sum.add(rules, HandoverPrintJob.HandoverSubType.REFUND_CARD_REFUND_CHARGE, data.getCustomerReturnAmount(), data.getCustomerReturnNum());
        sum.add(rules, HandoverPrintJob.HandoverSubType.INVALID_REFUND_CARD_REFUND_CHARGE, data.getInvalidCustomerReturnAmount(), data.getInvalidCustomerReturnNum());
        sum.add(rules, HandoverPrintJob.HandoverSubType.CASH_TRANSFER, data.getChangeSaveAmount(), data.getChangeSaveNum());
        sum.add(rules, HandoverPrintJob.HandoverSubType.INVALID_CASH_TRANSFER, data.getInvalidChangeSaveAmount(), data.getInvalidChangeSaveNum());
        return sum;
    }

    private void add(HandoverRules.RuleSet rules, HandoverPrintJob.HandoverSubType row, BigDecimal rowAmount, int rowCount) {
        // A row the rules hide adds neither amount nor count. With recharge 100, repayment 20 and
        // credit 50 hidden, the amount is 120 and the count covers only the first two.
        if (rules.shows(row.getBigType(), row.getSubType())) {
            // A null amount counts as zero, but that row's count is still added.
            amount = amount.add(rowAmount == null ? BigDecimal.ZERO : rowAmount);
            count += rowCount;
        }
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }
}
