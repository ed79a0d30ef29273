package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import java.math.BigDecimal;

import app.checkout.SellingData;
import checkout2.PayAmountResult;

/** The amounts the pay screen starts from, taken from the sale after its discounts. */
final class PayAmountHelper {

    private PayAmountHelper() {
    }

    /**
     * Payable is the sale's amount (never below zero); what was prepaid is not received again;
     * the extra amount is paid on top. No debt is carried by a plain sale.
     */
    static PayAmountResult calculateAmountAboutDiscount(SellingData sellingData) {
        BigDecimal payable = sellingData.amount.max(BigDecimal.ZERO);
        BigDecimal prepaid = sellingData.prepayment == null || sellingData.prepayment.getAmount() == null
                ? BigDecimal.ZERO : sellingData.prepayment.getAmount();
        BigDecimal receivable = payable.subtract(prepaid).max(BigDecimal.ZERO);
        return new PayAmountResult(payable, BigDecimal.ZERO, receivable, sellingData.extraAmount);
    }
}
