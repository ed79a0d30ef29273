package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import java.math.BigDecimal;

import app.checkout.SellingData;
import checkout2.AmountBreakdown;
import checkout2.PayAmountResult;

/** The amounts the pay screen starts from, taken from the sale after its discounts. */
final class PayAmountHelper {

    private PayAmountHelper() {
    }

    /**
     * The sale's breakdown for the whole-order discount (CheckoutDiscount.kt): payable is what a
     * discount may apply to, debt what it may not, receivable what a typed amount may change and
     * extra what it may not.
     */
    static PayAmountResult calculateAmountAboutDiscount(SellingData sellingData) {
        AmountBreakdown breakdown = CheckoutDiscountKt.calculateAmountAboutDiscount(sellingData);
        return new PayAmountResult(breakdown.getCanDiscountAmount(), breakdown.getCannotDiscountAmount(),
                breakdown.getCanModifyAmount(), breakdown.getCannotModifyAmount());
    }
}
