/*
 * Accumulates the payments of one customer pay method: the constructor starts the amount at zero
 * and the count at 0, and add folds each payment into both.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashierTicketPayment implements Serializable {
    private SdkCustomerPayMethod sdkCustomerPayMethod;
    private BigDecimal amount;
    private int count;

    public CashierTicketPayment(SdkCustomerPayMethod sdkCustomerPayMethod) {
        this.sdkCustomerPayMethod = sdkCustomerPayMethod;
        this.amount = BigDecimal.ZERO;
    }

    public SdkCustomerPayMethod getSdkCustomerPayMethod() {
        return sdkCustomerPayMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    /** Counts one more payment of this method (a negative count takes one back). */
    public void add(BigDecimal amount, int count) {
        // BigDecimal is immutable, so the sum is reassigned; a null amount throws
        // NullPointerException.
        this.amount = this.amount.add(amount);
        // Example: add(10.00, 1) then add(5.50, 1) gives 15.50 and 2, and add(-5.50, -1) brings it
        // back to 10.00 and 1.
        this.count += count;
    }
}
