/*
 * Exposes one read-only deduction amount, null unless set by reflection.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class PromotionCouponCodeUseByAppointmentLog {
    private BigDecimal deductionAmount;

    public BigDecimal getDeductionAmount() {
        return deductionAmount;
    }
}
