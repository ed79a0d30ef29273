package app.checkout;

import cn.valririo.www.mo.PromotionCouponCodeUseByAppointmentLog;

import java.math.BigDecimal;
import java.util.List;

/**
 * What is still due on a checked-out appointment: the amount less its deposit and less the coupon
 * deductions already taken when it was booked.
 */
public class SurchargeCalculator {

    public static BigDecimal calculate(BigDecimal amount, BigDecimal prepayAmount, List<PromotionCouponCodeUseByAppointmentLog> couponLogs) {
        BigDecimal result = amount;
        if (prepayAmount != null) {
            result = result.subtract(prepayAmount);
        }
        if (couponLogs != null) {
            for (PromotionCouponCodeUseByAppointmentLog log : couponLogs) {
                if (log.getDeductionAmount() != null) {
                    result = result.subtract(log.getDeductionAmount());
                }
            }
        }
        return result;
    }
}
